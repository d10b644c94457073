/*
 * Binds channel entries (PindaoInfo2) to rows that show a logo, a title and a tick marking the
 * currently chosen channel. The logo comes from a CutImageLoader, with a placeholder drawn first.
 * The tick comes from comparing the row's title with a name stored in AppGlobal.selectState, under
 * a key chosen by the mode passed to the constructor. Every bind builds a new holder and stores it
 * as the row's tag.
 */
package com.almefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.image.CutImageLoader;
import selnotia.image.AvatarLoader;
import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

import java.util.List;

/**
 * 
 * 选择频道
 */
public class PindaoAdapter extends BaseAdapter
{
    private Context context;
    
    private List<PindaoInfo2> pindaoList;

    private LayoutInflater inflater;
    
    AvatarLoader imageLoader = null;
    
    /**
     * When null, the tick follows the selectPindao entry of AppGlobal.selectState; any non-null
     * value makes it follow homePindao instead.
     */
    private String mode;

    private CutImageLoader imageFetcher;
    
    /**
     * 构造函数
     */
    public PindaoAdapter(Context c, List<PindaoInfo2> list,String mode)
    {
        this.context = c;
        this.pindaoList = list;
        this.mode = mode;
        imageLoader = new AvatarLoader(c);
        inflater = LayoutInflater.from(c);
        imageFetcher = new CutImageLoader(c, 200, 200);
    }
    
    @Override
    public int getCount()
    {
        // A null list is treated as empty rather than failing.
        return (pindaoList != null) ? pindaoList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {

        return pindaoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        
        return position;
    }

    @Override
    public View getView(int arg, View convertView, ViewGroup parent)
    {
        PindaoInfo2 mListItem = pindaoList.get(arg);
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.activity_zbt_pindao_item, null);
        }
        // 数据绑定ViewHolder
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.logo = (ImageView) convertView.findViewById(R.id.select_pindao_logo);
        viewHolder.title = (TextView) convertView.findViewById(R.id.select_pindao_title);
        viewHolder.selectedMark = (ImageView) convertView.findViewById(R.id.select_pindao_images);
        viewHolder.item = mListItem;
        Log.e("info.img_id",String.valueOf(mListItem.imgId));
        // The placeholder is drawn first so a recycled row never keeps the previous channel's
        // logo; an imgId of null or "0" leaves it as the final image.
        viewHolder.logo.setImageBitmap(((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.pic_d)).getBitmap());
        if(null==mListItem.imgId||mListItem.imgId.equals("0")){
            viewHolder.logo.setImageBitmap(((BitmapDrawable) this.context.getResources().getDrawable(R.drawable.pic_d)).getBitmap());

        }else{
            // A non-null result is shown at once. On null the placeholder stays, and the
            // LogoLoadCallback wrapping this row's logo view is what the loader was given.
            Bitmap logo = imageFetcher.loadImage(mListItem.imgId, new LogoLoadCallback(viewHolder.logo));
            if (logo != null)
                viewHolder.logo.setImageBitmap(logo);
        }
        // A null title leaves a recycled row's previous text in place.
        if (mListItem.title != null)
        {
            viewHolder.title.setText(""+mListItem.title);
        }
        
        // Matching is by title, so every row whose title equals the stored name is ticked, and a
        // null stored name ticks none. Clearing the background on a miss removes a tick left over
        // on a recycled row.
        if(mode == null){
            String pindao = AppGlobal.selectState.get("selectPindao");
            if (null != pindao&&pindao.equals(mListItem.title))
            {
                viewHolder.selectedMark.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.sure_addr_ico));
            }
            else
            {
                viewHolder.selectedMark.setBackgroundDrawable(null);
            }
        }else{
            String pindao = AppGlobal.selectState.get("homePindao");
            if (null != pindao&&pindao.equals(mListItem.title))
            {
                viewHolder.selectedMark.setBackgroundDrawable(context.getResources().getDrawable(
                        R.drawable.sure_addr_ico));
            }
            else
            {
                viewHolder.selectedMark.setBackgroundDrawable(null);
            }
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    public class ViewHolder
    {
        public ImageView logo;
        
        public TextView title = null;
        
        public ImageView selectedMark;
        
        public PindaoInfo2 item;
    }
}
