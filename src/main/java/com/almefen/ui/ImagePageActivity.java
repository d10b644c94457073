/*
 * Shows a list of image paths from the Intent in a swipeable pager, starting at the page whose
 * path equals the "path" extra. State is shared through AppGlobal.photoState: selectedPhotos
 * drives the check button and the done label's count out of 9, and bitmapCache holds rotated
 * bitmaps by path and is consulted before decoding from disk. currentIndex, currentPath and
 * currentBitmap follow the selected page via PageChangeListener, while pageView follows the
 * pager's primary item through setPrimaryItem. rotateImage turns currentBitmap, shows the result
 * in pageView and stores it in the cache so the page keeps its rotation when shown again.
 */
package com.almefen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.touch.TouchImageView;

import selnotia.koudaits.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImagePageActivity extends Activity {

	private LinearLayout backLayout;
	private TouchImageView pageView;
    private ViewPager pager;
    private ImageButton leftButton;
    private ImageButton rightButton;
    
    private String imageInfo;
    /**
     * Must be present in the Intent, since onCreate iterates it without a null check.
     */
    private String[] imagePaths;
    private String currentPath;
    private int currentIndex = 0;
    
	Button checkButton;
	TextView galleryText;
    /**
     * Stays 0 when the "path" extra matches no entry, so the pager opens on the first image.
     */
    private int startIndex = 0;
    
    private Bitmap currentBitmap;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
        setContentView(R.layout.image_page);
        
        Intent intent = this.getIntent();
        currentPath = intent.getStringExtra("path");
        imagePaths = intent.getStringArrayExtra("imagesList");
        imageInfo = intent.getStringExtra("imageInfo");
        className = intent.getStringExtra("className");
        int index = 0;
        for(String str : imagePaths){
            // currentPath must be non-null because equals is called on it; a path equal to
            // imagesList[2] gives startIndex 2.
            if(currentPath.equals(str)){
            	startIndex = index;
            	break;
            }
            index++;
        }
        
        initViews();
		
	}
	
	String className;
	
	public void initViews()
	{
 
		backLayout = (LinearLayout) findViewById(R.id.image_page_back);
		backLayout.setOnClickListener(new ImagePageBackClickListener(ImagePageActivity.this));
		
		galleryText = (TextView)findViewById(R.id.gallery_text);
		
		// Shows how many photos are selected against a limit of 9, e.g. 3 selected gives 完成(3/9).
		galleryText.setText("完成("+AppGlobal.photoState.selectedPhotos.size()+"/9)");
		
		galleryText.setOnClickListener(new ImagePageDoneClickListener(ImagePageActivity.this));
		
		pager = (ViewPager)findViewById(R.id.vp);
		pager.setAdapter(new ImagePagerAdapter(this));
		// The page listener is attached only after this jump, so onPageSelected does not fire for
		// the starting page; the end of initViews sets currentIndex and currentBitmap itself for
		// that reason.
		pager.setCurrentItem(startIndex);
		pager.setOnPageChangeListener(new PageChangeListener());
		
		leftButton = (ImageButton)findViewById(R.id.left_xz_btn);
		leftButton.setOnClickListener(new RotateLeftClickListener(ImagePageActivity.this));

		rightButton = (ImageButton)findViewById(R.id.right_xz_btn);
		rightButton.setOnClickListener(new RotateRightClickListener(ImagePageActivity.this));

		checkButton = (Button)findViewById(R.id.check_btn);		
		// The tag carries the path the select listener acts on, and onPageSelected replaces it on
		// each page change.
		checkButton.setTag(currentPath);
		
		checkButton.setOnClickListener(new ImagePageSelectListener(ImagePageActivity.this));
		
		// photos_right_top2 marks a selected photo and photos_right_top1 an unselected one.
		if(AppGlobal.photoState.selectedPhotos.get(currentPath) != null) {
			checkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.photos_right_top2));
		}else {
			checkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.photos_right_top1));
		}
		
		Log.e("点击目标：",""+startIndex);
		
		currentIndex = startIndex;
		
		// A cached bitmap, which may already be rotated, is preferred over decoding the file
		// again.
		Bitmap bm = AppGlobal.photoState.bitmapCache.get(currentPath);
		
		if(bm != null){
			currentBitmap = bm;
		}else{
			currentBitmap = decodeBitmap(currentPath);
		}

    }
	
	/**
	 * Rotations accumulate because currentBitmap is replaced each time: two calls with 90 leave
	 * the image turned 180 degrees. A 400x300 bitmap rotated 90 becomes 300x400, since
	 * createBitmap applies the matrix over the full width and height. On any exception the trace
	 * is printed and the bitmap, view and cache are left as they were.
	 */
	public void rotateImage(int degree) {
		
		if(currentBitmap != null){
			
			int wid = currentBitmap.getWidth();
			int hgt = currentBitmap.getHeight();
			
		    Matrix mt = new Matrix();
		    
		    
		    try {

                mt.postRotate(Float.valueOf(degree));

                Bitmap newbitmap = Bitmap.createBitmap(currentBitmap, 0, 0, wid, hgt, mt,true);
                
                pageView.setImageBitmap(newbitmap);
                
                currentBitmap = newbitmap;
                
                // Caching under the current path lets the pager and page changes show the rotated
                // version instead of the file.
                AppGlobal.photoState.bitmapCache.put(currentPath, currentBitmap);

            } catch (Exception e) {
                e.printStackTrace();
            }
		}
    }
	
	private class ImagePagerAdapter extends PagerAdapter {
        
        private Context context;
        
        public ImagePagerAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return imagePaths != null ? imagePaths.length : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Each page gets a new TouchImageView filled from the cache if possible, otherwise
            // decoded from its path.
            TouchImageView pageImageView = new TouchImageView(context);

        	Bitmap bm = AppGlobal.photoState.bitmapCache.get(imagePaths[position]);
        	
        	if(bm != null){
        		pageImageView.setImageBitmap(bm);        		
        	}else{         		 		
         		bm = decodeBitmap(imagePaths[position]);
         		pageImageView.setImageBitmap(bm);
         	}
            
            // Only page 0 while index 0 is current sets pageView here. In both branches
            // currentBitmap takes the bitmap shown on this page, cached one first.
            if (position==0 && currentIndex == 0) {
				
				((ImagePageActivity)context).pageView = pageImageView;
				
				currentBitmap =  bm;	
				
			}else if(currentIndex == 1 && position == 1){
				
				currentBitmap =  bm;	
			}
            
            Log.e("----目标----",""+position);
            				
			((ViewPager)container).addView(pageImageView);
			
			return pageImageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	((ViewPager)container).removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View popupView, Object obj) {
            // instantiateItem returns the view as its key, so identity comparison is enough.
            return popupView == obj;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter keeps no state of its own, so nothing is saved and restoreState ignores
            // its input.
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

        @Override
        public void finishUpdate(View view) {
        }

       @Override
       public void setPrimaryItem(View container, int position, Object object) {
			// Keeps pageView on the page the pager treats as current, so rotateImage draws into
			// the visible page.
			ImagePageActivity.this.pageView = (TouchImageView)object;
			
			super.setPrimaryItem(container, position, object);
		}


       @Override  
       public int getItemPosition(Object object) {  
          // The PagerAdapter default reports positions as unchanged, so a data-set change does not
          // rebuild existing pages.
          return super.getItemPosition(object);  
       }         
 

    }
	
	 private class PageChangeListener implements ViewPager.OnPageChangeListener{

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Asks the pager's parent not to take over the touch stream while the pager is
				// moving.
				pager.getParent().requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPageSelected(int index) {
				currentIndex = index;
				// The path is taken from the selected index, so imagePaths must still hold that
				// position.
				currentPath = imagePaths[currentIndex];
				
				Bitmap bm = AppGlobal.photoState.bitmapCache.get(currentPath);
				
				
				
				if(bm != null){
					
					Log.e("---旋转图片---", "---旋转图片---");
					
					currentBitmap = bm;
				}else{
					Log.e("---没有旋转---", "---没有旋转---");
					currentBitmap = decodeBitmap(currentPath);
	         	}
				
				Log.e("", "图片路径:"+currentPath+"   currentBitmap:"+String.valueOf(currentBitmap));
				checkButton.setTag(currentPath);

				if(AppGlobal.photoState.selectedPhotos.get(currentPath) != null) {
					checkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.photos_right_top2));
				}else {
					checkButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.photos_right_top1));
				}

			}
	    	
	    }
	 
	 /**
	  * Returns null when the file is missing or cannot be decoded. inSampleSize above 1 asks for a
	  * smaller image than the file, cutting memory per page, and a collection is requested just
	  * before the allocation.
	  */
	 public static Bitmap decodeBitmap(String path){

       	 Bitmap bm=null;
       	 FileInputStream inputStream = null;
       	 
       	 try {
       		 
      	      BitmapFactory.Options options =new BitmapFactory.Options();
      	      inputStream = new FileInputStream(path);
      	      options.inJustDecodeBounds = false;
      	      options.inSampleSize = 5;
      	      System.gc();
      	      bm = BitmapFactory.decodeStream(inputStream, null, options);
      	           	 
      	 } catch (FileNotFoundException e) {
      	 	e.printStackTrace();
       	 
      	 } finally {
      	 	// The stream is closed in finally whether decoding succeeded or not; a close failure
      	 	// is only printed.
      	 	if (inputStream != null) {
      	 		try {
      	 			inputStream.close();
      	 		} catch (IOException e) {
      	 			e.printStackTrace();
      	 		}
      	 	}
      	 }
       	return bm;
        }
		 
   
   @Override
	protected void onDestroy(){
		finish();
		super.onDestroy();
	}
			
}
