/*
 * Shows one image full screen, identified by the "img_id" intent extra and loaded through a
 * CutImageLoader, with a loading area that also works as a retry button. onCreate sets up the
 * window and runs init, which builds the loader, binds the views and starts showImage. showImage
 * needs bindViews and setupLoadingView to have filled in the view fields first. The isLoading flag
 * is shared between showImage and the loader callback and stops a second load from starting while
 * one is pending. Tapping the image or the exit button closes the screen, two buttons switch the
 * scale type, and another saves the shown drawable.
 */
package selnotia.global;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.eltevio.dgc.util.PhotoSaveUtil;

import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;

public class ImageViewActivity extends Activity {

	public String logTag = "ImageViewActivity-TAG";

	protected ImageView imageView = null;
	protected View rootView = null;
	
	View loadingArea = null;
	View loadingView = null;
	TextView retInfoView = null;


	protected View exitButton;
	protected View bigerButton;
	protected View smallerButton;
	protected View downloadButton;
	
	protected CutImageLoader imageLoader = null;

	String imgId = null;
	
	/**
	 * Set on entering showImage and cleared when a bitmap arrives, either at once or through the
	 * callback, or when the load fails; while it is true, taps on the loading area do nothing.
	 */
	boolean isLoading = false;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.image_full_screen);

		this.init();
	}


	void init() {
		

		imageLoader = new CutImageLoader(this, 1000, 1000);

		// Recycling and dropping the loader's default bitmap removes that placeholder, so during
		// loading the screen shows only the spinner, or the resource at defaultResId when that is
		// positive.
		if (imageLoader.defaultBitmap != null) {
			imageLoader.defaultBitmap.recycle();
			imageLoader.defaultBitmap = null;
		}

		imgId = this.getIntent().getStringExtra("img_id");

		// bindViews must run before showImage, since showImage uses imageView and the loading
		// views directly.
		this.bindViews();
		

		this.setupLoadingView();

		this.showImage();
	}

	
	/**
	 * Looks up the loading views under rootView, hides the loading area and makes a tap on it
	 * retry showImage; it does nothing when rootView is null. Both bindViews and init call it, and
	 * each call repeats the lookup and replaces the listener.
	 */
	void setupLoadingView() {
		if ( rootView != null ) {
			loadingArea = rootView.findViewById(R.id.loading_area);
			loadingView = rootView.findViewById(R.id.loading);
			retInfoView = (TextView)rootView.findViewById(R.id.retInfo);
			retInfoView.setText("图片加载失败.");
			loadingArea.setVisibility(View.GONE);
			
			loadingArea.setOnClickListener( new OnClickListener() {
				
				public void onClick(View v) {
					
					showImage();
					
				}
			});
			
		}
	}


	public void onPause() {
		
		// Frees the loader's memory cache each time the screen is paused.
		imageLoader.releaseMemCache();
		
		super.onPause();
	}


	
	void bindViews(){
		
		View.OnClickListener listener_ = new OnClickListener() {

			public void onClick(View v) {
				
				ImageViewActivity.this.finish();
			}
			
		};
		
		this.rootView = ImageViewActivity.this
				.findViewById(R.id.root_view);

		this.imageView = (ImageView) rootView.findViewById(R.id.img);

		imageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				ImageViewActivity.this.finish();

			}
		});


		bigerButton = rootView.findViewById(R.id.biger);
		smallerButton = rootView.findViewById(R.id.smaller);
		exitButton = rootView.findViewById(R.id.exit);
		downloadButton = rootView.findViewById(R.id.download);

		exitButton.setOnClickListener(listener_);

		bigerButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				imageView.setScaleType(ScaleType.FIT_XY);

			}
		});

		smallerButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				imageView.setScaleType(ScaleType.FIT_CENTER);

			}
		});

		downloadButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The drawable is passed only while the image is visible; during loading or after
				// a failure the save utility receives null.
				PhotoSaveUtil.save(ImageViewActivity.this, imageView.getVisibility() == View.VISIBLE ? imageView.getDrawable() : null, PhotoSaveUtil.getSavePath());

			}
		});

		
		setupLoadingView();
	}
	

	
	void showImage() {
		
		
		
		if ( isLoading ) {
			return;
		}
		else {
			isLoading = true;
		}
		
		
		
		// Loading state: spinner shown, failure text and image hidden, until one of the branches
		// below switches them.
		loadingArea.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		retInfoView.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);


		// loadCutImage can hand back the bitmap at once; otherwise it returns null and the
		// callback later reports the bitmap, or null for a failure.
		Bitmap bitmap_ = imageLoader.loadCutImage(imgId, new ImageCallback() {
			
						public void onImageLoaded(Bitmap bitmap) {
							
							if (bitmap != null) {
								
								imageView.setImageDrawable(new ImageDrawable(bitmap));
								
								loadingArea.setVisibility(View.GONE);
								imageView.setVisibility(View.VISIBLE);
								
								
								isLoading = false;
							}
							else {
								// On failure the loading area stays visible with the failure text
								// in place of the spinner, so a tap on it starts showImage again.
								isLoading = false;
								loadingView.setVisibility(View.GONE);
								retInfoView.setVisibility(View.VISIBLE);
								imageView.setVisibility(View.GONE);
							}
						}

					});

			// An immediate result is handled the same way as a successful callback.
			if ( bitmap_ != null ) {
				imageView.setImageDrawable(new ImageDrawable(bitmap_));
				loadingArea.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				
				isLoading = false;
			}
			else if (imageLoader.defaultResId > 0) {
				
				// With no bitmap yet and a positive default resource id, that resource is set on
				// the image view while the callback is awaited; the view itself stays hidden until
				// the load ends.
				imageView.setImageDrawable(getResources()
						.getDrawable(
								imageLoader.defaultResId));
				
			}
	}
	

	

}
