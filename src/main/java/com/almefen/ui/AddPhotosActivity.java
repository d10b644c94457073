/*
 * Shows the device photos in a scrolling screen split into date groups, and writes a 90x90
 * thumbnail for each shown photo that has none cached. onCreate wires the views and starts a
 * PhotoLoadThread. loadPhotos lays out the first page of up to 20 photos, and loadMorePhotos
 * appends the next page; both read the shared photos list and append to shownPhotos. The fields
 * currentDate, itemLayout, dateLabel, gridView, flagButton and adapter always describe the newest
 * group, so a date that spans a page boundary keeps filling the same grid. Each shown photo passes
 * the thumbnail check, which saves to ibg_zjtx on external storage and records the path in
 * photoDb.
 */
package com.almefen.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.store.PrefStore;
import selnotia.log.BitmapUtil2;
import selnotia.koudaits.R;
import selnotia.log.FileHelper;
import selnotia.fromzjtxpost.PhotoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class AddPhotosActivity extends Activity
{
    /**
     * Ties one date group's photo list to its select-all button. An instance is stored as the tag
     * of the group's grid, and the button's tag holds that grid, so code holding the button
     * reaches the group through two getTag calls.
     */
    class PhotoGroup
    {
        public List<PhotoInfo> photos;
        public Button flag;
    }

    /**
     * shownPhotos holds the photos already shown, in order; its size is the index where the
     * next page starts.
     */
    List<PhotoInfo> photos,shownPhotos;

    public LinearLayout listContainer;
    private LinearLayout itemLayout;
    private MyGridView gridView;

    private TextView dateLabel;
    private Button flagButton;
    public TextView updateButton;
    private LinearLayout updateLeftLayout;
    /**
     * Date text of the newest group, or null before the first photo is placed. A photo joins that
     * group only when its formatted date equals this value, so photos sharing a date must be next
     * to each other in the list to share a group.
     */
    private String currentDate=null;

    /**
     * Adapter of the newest group only: each new group replaces it, so onDestroy reaches just the
     * last one.
     */
    public PhotoGridAdapter2 adapter;

    /**
     * Maps a photo's file name to its cached thumbnail path; it is read before a thumbnail is
     * written and updated after a successful write.
     */
    private PrefStore photoDb;

    RelativeLayout loadingLayout;

    public MyScrollView scrollView;

    Handler handler = new PhotoHandler(this);

    /**
     * Set to shownPhotos.size() at the start of each loadMorePhotos call, which is the index of
     * the first photo on that page.
     */
    int loadedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zbt_addphoto);
        AppGlobal.activity = this;
        photoDb=new PrefStore(AddPhotosActivity.this);

        loadingLayout = (RelativeLayout) findViewById(R.id.add_loading);
        // The loading overlay starts visible, and nothing in this class hides it again.
        this.loadingLayout.setVisibility(View.VISIBLE);


        listContainer = (LinearLayout) findViewById(R.id.list_grid);
        scrollView = (MyScrollView) findViewById(R.id.myscroll);
        scrollView.setOnScrollListener(new ScrollListener(this));

        updateLeftLayout=(LinearLayout) findViewById(R.id.update_left);
        updateLeftLayout.setOnClickListener(new LeftClickListener(this));

        // Sub-path named img_tmp from FileHelper, handed to the update button's listener.
        final String path = FileHelper.getSubPathOf(this, "img_tmp");

        updateButton = (TextView) this.findViewById(R.id.update_btn);
        updateButton.setOnClickListener(new UpdateClickListener(this,path));

        // The label shows how many photos are already selected in AppGlobal.photoState, out of 9;
        // for example, 3 selected gives 3/9.
        updateButton.setText("完成("+AppGlobal.photoState.selectedPhotos.size()+"/9)");


        // Started last, after every view field above is assigned.
        new PhotoLoadThread(this).start();

    }

    /**
     * A non-null empty map shows a prompt and keeps the screen open. A null or non-empty map
     * refreshes the posting screen's grid and closes.
     */
    public void onUploadDone(LinkedHashMap<String, String> selectedPhotos,String cover){
        if(selectedPhotos!=null&&selectedPhotos.size()<=0)
        {
            Toast.makeText(AddPhotosActivity.this, "请选择图片再上传", Toast.LENGTH_SHORT).show();//提示字符
        }
        else
        {

            AppGlobal.postedActivity.refreshImageGrid();
            finish();
        }

    }

    public void setFlagListener(Button button)
    {
        // Each group's flag button gets its own SelectAllListener, bound to that button.
        button.setOnClickListener(new SelectAllListener(this,button));
    }


    /**
     * Loads the next 20 when more than 20 remain, otherwise the rest. With 45 photos: from 20 it
     * loads 20..39; from 40 it loads 40..44. Exactly 20 left takes the second branch.
     */
    public void loadMorePhotos(){
        // Resumes at the first unshown photo: with 20 already shown, this page starts at index 20.
        loadedCount = shownPhotos.size();

        if(loadedCount+20<photos.size())
        {
            for(int i=loadedCount;i<loadedCount+20;i++)
            {
                String photoDate=formatDate(photos.get(i).time);
                shownPhotos.add(photos.get(i));
                // Each photo gets a cached thumbnail before it is placed in a grid.
                makeThumbIfMissing(photos.get(i));

                // currentDate is null only while no group exists yet.
                if (currentDate==null)
                {
                    PhotoGroup group = new PhotoGroup();

                    List<PhotoInfo> photos2 = new ArrayList<>();
                    photos2.add(photos.get(i));

                    currentDate=photoDate;

                    // Inflated with no parent so it can be added to listContainer below; the grid,
                    // date label and flag button found in it become the new newest-group fields.
                    itemLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.add_item_layout,		null);
                    dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                    dateLabel.setText(currentDate);
                    gridView = (MyGridView) itemLayout.findViewById(R.id.grid);
                    flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                    // The button's tag points to its grid, and the grid's tag holds the
                    // PhotoGroup.
                    flagButton.setTag(gridView);
                    setFlagListener(flagButton);

                    group.photos = photos2;
                    group.flag = flagButton;

                    gridView.setTag(group);
                    adapter=new PhotoGridAdapter2(AddPhotosActivity.this,photos2);
                    listContainer.addView(itemLayout);
                }

                else if(currentDate.equals(photoDate)){
                    // Same date as the newest group: the photo is appended to that group's list,
                    // which is the list its adapter shows, and the adapter redraws. A page
                    // boundary inside one date lands here as well, so the group keeps growing
                    // across pages.
                    PhotoGroup group = (PhotoGroup) gridView.getTag();

                    List<PhotoInfo> photos3= group.photos;
                    photos3.add(photos.get(i));

                    group.photos = photos3;
                    gridView.setTag(group);
                    adapter.setPhotos(photos3);
                    adapter.notifyDataSetChanged();
                }
                else
                {
                    // Before a new group starts, the finished group's adapter refreshes once so
                    // its grid shows the final list.
                    adapter.notifyDataSetChanged();

                    // A date change opens a new group. For example, dates A, A, B give two groups
                    // of 2 and 1 photos, while A, B, A give three groups, because only the newest
                    // group is compared.
                    PhotoGroup group = new PhotoGroup();

                    List<PhotoInfo> photos4=new ArrayList<>();
                    photos4.add(photos.get(i));

                    currentDate = photoDate;

                    itemLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.add_item_layout, null);
                    dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                    dateLabel.setText(currentDate);

                    gridView = (MyGridView) itemLayout.findViewById(R.id.grid);

                    flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                    flagButton.setTag(gridView);
                    setFlagListener(flagButton);

                    group.photos = photos4;
                    group.flag = flagButton;

                    adapter = new PhotoGridAdapter2(AddPhotosActivity.this, photos4);

                    gridView.setTag(group);
                    // Attaching the adapter makes the grid display the new group.
                    gridView.setAdapter(adapter);
                    listContainer.addView(itemLayout);
                }

            }
        }else{

            // Final page, running to the end of photos. Once shownPhotos.size() equals
            // photos.size(), a later call lands here with an empty range and changes nothing.
            for (int i=loadedCount;i<photos.size();i++)
            {
                String photoDate = formatDate(photos.get(i).time);

                shownPhotos.add(photos.get(i));
                makeThumbIfMissing(photos.get(i));

                if (currentDate == null)
                {

                    PhotoGroup group = new PhotoGroup();

                    List<PhotoInfo> photos2 = new ArrayList<>();
                    photos2.add(photos.get(i));

                    currentDate = photoDate;

                    itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
                    dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                    dateLabel.setText(currentDate);
                    gridView = (MyGridView) itemLayout.findViewById(R.id.grid);
                    flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                    flagButton.setTag(gridView);
                    setFlagListener(flagButton);

                    group.photos = photos2;
                    group.flag = flagButton;
                    gridView.setTag(group);
                    adapter = new PhotoGridAdapter2(AddPhotosActivity.this, photos2);

                    listContainer.addView(itemLayout);


                } else if (currentDate.equals(photoDate))
                {
                    PhotoGroup group = (PhotoGroup)gridView.getTag();

                    List<PhotoInfo> photos3 = group.photos;
                    photos3.add(photos.get(i));


                    group.photos = photos3;
                    gridView.setTag(group);
                    dateLabel.setText(currentDate);
                    adapter.setPhotos(photos3);
                    adapter.notifyDataSetChanged();
                } else
                {
                    adapter.notifyDataSetChanged();

                    PhotoGroup group = new PhotoGroup();

                    List<PhotoInfo> photos4 = new ArrayList<>();
                    photos4.add(photos.get(i));

                    currentDate = photoDate;

                    itemLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.add_item_layout, null);
                    dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                    dateLabel.setText(currentDate);

                    gridView = (MyGridView) itemLayout.findViewById(R.id.grid);

                    flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                    flagButton.setTag(gridView);
                    setFlagListener(flagButton);

                    group.photos = photos4;
                    group.flag = flagButton;

                    adapter = new PhotoGridAdapter2(AddPhotosActivity.this, photos4);

                    gridView.setTag(group);
                    gridView.setAdapter(adapter);
                    listContainer.addView(itemLayout);
                }

            }
        }
    }


    public void loadPhotos()
    {
        // Null or empty photos leave the screen unchanged. The loop starts at index 0 whatever
        // shownPhotos already holds, so this expects a fresh screen with shownPhotos empty and
        // currentDate null.
        if(photos!=null&&photos.size()>0)
        {
            // Exactly 20 photos take this branch and all 20 are shown. With 35 photos, indexes
            // 0..19 are shown here, and 20..34 are left for loadMorePhotos, whose next call starts
            // at 20.
            if(photos.size()>=20)
            {
                for (int i=0;i<20;i++)
                {
                    String photoDate=formatDate(photos.get(i).time);
                    shownPhotos.add(photos.get(i));

                    // The same thumbnail check as makeThumbIfMissing, done inline: a thumbnail is
                    // written when photoDb has no path (null or empty) for the file name or the
                    // file under ibg_zjtx is missing.
                    String thumbPath= photoDb.getThumbPath(photos.get(i).fileName);


                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/"
                            + photos.get(i).fileName);



                    if(thumbPath == null || thumbPath.equals("")||!file.exists())
                    {
                        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                        // Decoding subsampled keeps memory low, since the full-size pixels are not
                        // loaded just to build a 90x90 thumbnail.
                        factoryOptions.inSampleSize = 10;
                        Bitmap bitmap = BitmapFactory.decodeFile(
                                photos.get(i).path,
                                factoryOptions);

                        // decodeFile returns null for a missing or undecodable file; such a photo
                        // gets no thumbnail but is still placed in a group.
                        if(bitmap != null)
                        {
                            Bitmap thumb = BitmapUtil2.resize(bitmap,
                                                            90,
                                                            90);
                            bitmap.recycle();

                            if(bitmap != null && bitmap.isRecycled())
                            {
                                bitmap.recycle();
                            }

                            savePhotoThumb(photos.get(i).fileName,
                                           photos.get(i).path,
                                           thumb);

                            if(thumb != null && thumb.isRecycled())
                            {
                                thumb.recycle();
                            }
                        }
                    }

                    if (currentDate==null)
                    {
                        PhotoGroup group=new PhotoGroup();

                        List<PhotoInfo> photos2=new ArrayList<>();
                        photos2.add(photos.get(i));

                        currentDate=photoDate;

                        itemLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.add_item_layout,		null);
                        dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                        dateLabel.setText(currentDate);
                        gridView = (MyGridView) itemLayout.findViewById(R.id.grid);
                        flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                        flagButton.setTag(gridView);
                        setFlagListener(flagButton);

                        group.photos = photos2;
                        group.flag = flagButton;

                        adapter=new PhotoGridAdapter2(AddPhotosActivity.this,photos2);

                        gridView.setTag(group);
                        gridView.setAdapter(adapter);
                        listContainer.addView(itemLayout);

                    }
                    else if (currentDate.equals(photoDate)){
                        PhotoGroup group = (PhotoGroup) gridView.getTag();

                        List<PhotoInfo> photos3= group.photos;
                        photos3.add(photos.get(i));

                        group.photos = photos3;
                        gridView.setTag(group);
                        adapter.setPhotos(photos3);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();

                        PhotoGroup group = new PhotoGroup();

                        List<PhotoInfo> photos4=new ArrayList<>();
                        photos4.add(photos.get(i));
                        currentDate = photoDate;

                        itemLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.add_item_layout, null);
                        dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                        dateLabel.setText(currentDate);
                        gridView = (MyGridView) itemLayout.findViewById(R.id.grid);
                        flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                        flagButton.setTag(gridView);
                        setFlagListener(flagButton);

                        group.photos = photos4;
                        group.flag = flagButton;

                        adapter = new PhotoGridAdapter2(AddPhotosActivity.this, photos4);

                        gridView.setTag(group);
                        gridView.setAdapter(adapter);
                        listContainer.addView(itemLayout);

                    }


                }

            }else{

                // Fewer than 20 photos are all shown at once; for example, 12 photos fill indexes
                // 0..11.
                for (int i=0;i<photos.size();i++)
                {
                    String photoDate=formatDate(photos.get(i).time);

                    shownPhotos.add(photos.get(i));

                    String thumbPath= photoDb.getThumbPath(photos.get(i).fileName);

                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/"
                            + photos.get(i).fileName);


                    if(thumbPath == null || thumbPath.equals("")||!file.exists())
                    {
                        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
                        factoryOptions.inSampleSize = 10;

                        Bitmap bitmap = BitmapFactory.decodeFile(
                                photos.get(i).path,
                                factoryOptions);

                        if(bitmap != null)
                        {
                            Bitmap thumb = BitmapUtil2.resize(bitmap,
                                                           90,
                                                           90);
                            bitmap.recycle();

                            if(bitmap!= null && bitmap.isRecycled())
                            {
                                bitmap.recycle();
                            }

                            savePhotoThumb(photos.get(i).fileName,
                                           photos.get(i).path,
                                           thumb);

                            if(thumb != null && thumb.isRecycled())
                            {
                                thumb.recycle();
                            }
                        }
                    }


                    if (currentDate==null){
                        PhotoGroup group=new PhotoGroup();

                        List<PhotoInfo> photos2=new ArrayList<>();
                        photos2.add(photos.get(i));

                        currentDate=photoDate;

                        itemLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.add_item_layout, null);
                        dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                        dateLabel.setText(currentDate);
                        gridView = (MyGridView) itemLayout.findViewById(R.id.grid);
                        flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                        flagButton.setTag(gridView);
                        setFlagListener(flagButton);

                        group.photos = photos2;
                        group.flag = flagButton;

                        adapter = new PhotoGridAdapter2(AddPhotosActivity.this, photos2);

                        gridView.setTag(group);
                        gridView.setAdapter(adapter);
                        listContainer.addView(itemLayout);


                    }
                    else if (currentDate.equals(photoDate)){
                        PhotoGroup group = (PhotoGroup) gridView.getTag();

                        List<PhotoInfo> photos3= group.photos;
                        photos3.add(photos.get(i));

                        group.photos = photos3;
                        gridView.setTag(group);
                        adapter.setPhotos(photos3);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();

                        PhotoGroup group = new PhotoGroup();

                        List<PhotoInfo> photos4=new ArrayList<>();
                        photos4.add(photos.get(i));

                        currentDate = photoDate;

                        itemLayout = (LinearLayout) this.getLayoutInflater()
                                .inflate(R.layout.add_item_layout, null);
                        dateLabel = (TextView) itemLayout.findViewById(R.id.date);
                        dateLabel.setText(currentDate);
                        gridView = (MyGridView) itemLayout.findViewById(R.id.grid);
                        flagButton = (Button) itemLayout.findViewById(R.id.btn_flag);
                        flagButton.setTag(gridView);
                        setFlagListener(flagButton);

                        group.photos = photos4;
                        group.flag = flagButton;

                        adapter = new PhotoGridAdapter2(AddPhotosActivity.this, photos4);

                        gridView.setTag(group);
                        gridView.setAdapter(adapter);
                        listContainer.addView(itemLayout);

                    }
                }
            }

        }
    }


    /**
     * Writes a 90x90 thumbnail of the photo to ibg_zjtx when photoDb has no path for its file name
     * or the cached file is missing.
     */
    void makeThumbIfMissing(PhotoInfo photo)
    {
        // The lookup and the file check work together, so a recorded path whose file was deleted
        // still leads to a rewrite.
        String thumbPath= photoDb.getThumbPath(photo.fileName);
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/ibg_zjtx/"+ photo.fileName);

        if(thumbPath == null || thumbPath.equals("")||!file.exists())
        {

            BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
            factoryOptions.inSampleSize = 10;
            Bitmap bitmap= BitmapFactory.decodeFile(photo.path,factoryOptions);
            if(bitmap != null)
            {
                Bitmap thumb = BitmapUtil2.resize(bitmap,90, 90);
                // The original is released unless resize handed back the same object, because
                // recycling it then would also destroy the thumbnail about to be saved.
                if(!bitmap.isRecycled() && bitmap != thumb)
                    bitmap.recycle();

                savePhotoThumb(photo.fileName,photo.path, thumb);
            }
        }
    }

    /**
     * Writes bitmap as a PNG named after fileName in ibg_zjtx under external storage, creating
     * that folder if needed, then records the file in photoDb when no entry exists for fileName.
     * An exception while opening, flushing or closing is printed and swallowed, and photoDb is
     * then not updated because recording comes after those steps.
     */
    public void savePhotoThumb(String fileName,
                               String path,
                               Bitmap bitmap)
    {
        Log.e("AddPhotosAdapter", "保存图片"+bitmap);
        String fileDir = Environment.getExternalStorageDirectory().getPath()
                + "/ibg_zjtx";
        File file = new File(fileDir);
        if (!file.exists())
        {
            // mkdir creates only this one level. Its result is only logged, so a failure shows up
            // later when the file is opened.
            boolean created = file.mkdir();
            Log.e("创建目录：", "" + created);
        }

        File thumbFile = new File(fileDir + "/", fileName);

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(thumbFile);
            // PNG is lossless, so the quality argument 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            Log.i("AddPhotosAdapter", "已经保存");
            // Only a null lookup adds an entry; an existing entry, even an empty one, is kept
            // while the file itself is rewritten.
            if(photoDb.getThumbPath(fileName)==null){
                boolean b = photoDb.addThumb(fileName,	path,
                                                  thumbFile.getPath());
                Log.e("成功吗？？？？", b?"成功":"失败");
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closes again on the error paths; on success the stream was already closed above.
            if (fos != null)
            {
                try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
    }

    /**
     * Formats epoch milliseconds as unpadded month and day in the default time zone, with no year.
     * Photos from the same day of different years therefore get equal labels and, if adjacent,
     * share a group. A new formatter is built on each call.
     */
    public String formatDate(long date)
    {
        SimpleDateFormat format = new SimpleDateFormat("M月d日");
        return format.format(new Date(date));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the screen on key down; the event still goes to super, whose result is
        // returned.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(event.getAction()==KeyEvent.ACTION_DOWN)
            {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy()
    {
        // Releases the preview bitmap of the newest group's adapter and clears the reference; the
        // adapters of other groups are not reached here.
        if (this.adapter != null && this.adapter.preview != null)
        {
            adapter.preview.recycle();
            adapter.preview = null;
        }
        finish();
        super.onDestroy();
    }
}
