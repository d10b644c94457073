package selnotia.log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import selnotia.fromzjtxpost.AppCache;
import selnotia.koudaits.R;

import java.io.File;

/**
 * Bitmap sampling and app directory helpers.
 */
public class BitmapUtil3 {
	
	/**
	 * Both paths are read once, when the class loads.
	 */
	private static String externalDir = Environment.getExternalStorageDirectory().getPath();
	private static String rootDir = Environment.getRootDirectory().getPath();
	
	  /**
	    * Calculate an inSampleSize for use in a {@link BitmapFactory.Options} object when decoding
	    * bitmaps using the decode* methods from {@link BitmapFactory}. This implementation calculates
	    * the closest inSampleSize that will result in the final decoded bitmap having a width and
	    * height equal to or larger than the requested width and height. This implementation does not
	    * ensure a power of 2 is returned for inSampleSize which can be faster when decoding but
	    * results in a larger bitmap which isn't as useful for caching purposes.
	    *
	    * @param options   An options object with out* params already populated (run through a decode*
	    *                  method with inJustDecodeBounds==true
	    * @param reqWidth  The requested width of the resulting bitmap
	    * @param reqHeight The requested height of the resulting bitmap
	    * @return The value to be used for inSampleSize
	    */
	   public static int calculateSampleSize(BitmapFactory.Options options,
	           int reqWidth, int reqHeight) {
	       // Raw height and width of image
	       final int height = options.outHeight;
	       final int width = options.outWidth;
	       int inSampleSize = 1;
	 
	        // Example: a 1200x1600 image with 480x800 requested gives heightRatio 2 and widthRatio
	        // round(2.5)=3, so inSampleSize is 2. Images no larger than the request keep 1.
	        if (height > reqHeight || width > reqWidth) {
	             // Calculate ratios of height and width to requested height and width
	             final int heightRatio = Math.round((float) height/ (float) reqHeight);
	             final int widthRatio = Math.round((float) width / (float) reqWidth);
	 
	            // Choose the smallest ratio as inSampleSize value, this will guarantee
	            // a final image  with both dimensions larger than or equal to the
	            // requested height and width.
	            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	        }
	 
	        return inSampleSize;
	    }
	   
	   /**
	     * Decode and sample down a bitmap from a file to a requested width of 480 and height of 800.
	     *
	     * @param filename      The full path of the file to decode
	     * @return A bitmap sampled down from the original with the same aspect ratio
	     */
	    public static Bitmap decodeSampledBitmap(String filename) {
	        // First decode with inJustDecodeBounds=true to check dimensions
	    	final BitmapFactory.Options options = new BitmapFactory.Options();     
	        // The bounds-only pass decodes no pixels; it just fills outWidth and outHeight for the
	        // sample calculation.
	        options.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filename, options);
	 
	        // Calculate inSampleSize
	        options.inSampleSize = BitmapUtil3.calculateSampleSize(options, 480, 800);

	        // Decode bitmap with inSampleSize set
	        options.inJustDecodeBounds = false;
	        return BitmapFactory.decodeFile(filename, options);
	    }
	
	/**
	 * 获得外部存储下的应用目录
	 */
	public static File getAppDir() {

		// Falls back to the system root directory when no external path was read.
		if (externalDir == null) {
			externalDir = rootDir;
		}
		
		// AppCache.appContext must be set before this runs. This creates <external>/<app_name>,
		// but the directory returned is <external>/sheguantong.
		File parent = new File(externalDir + "/" + AppCache.appContext.getString(R.string.app_name));
		
		boolean parentExists = parent.exists();// 如果该文件夹不存在，则创建

		Log.e("路径path：", parent.getPath() + "\n是否存在：" + parentExists);

		if (!parentExists) {
			boolean mkdirs = parent.mkdirs();
			Log.e("创建path：", "\n创建是否成功：" + mkdirs);
		}

		// 在外部存储根目录下新建目录
		File dir = new File(externalDir, getDirName());

		if (!dir.exists()) {
			
			// The mkdirs result is ignored, so the returned File may not exist.
			dir.mkdirs();
		}
		return dir;
	}

	public static String getDirName() {
		return ("sheguantong");
	}

}
