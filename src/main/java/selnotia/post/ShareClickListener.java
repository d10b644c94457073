/*
 * Opens a system chooser, titled with the activity's title, to share shareText, plus a PNG image
 * when imagePath is set.
 */
package selnotia.post;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class ShareClickListener implements View.OnClickListener {
	final MoreInfoWebViewActivity activity;
	final String imagePath;
	final String shareText;
	
	ShareClickListener(MoreInfoWebViewActivity activity, String imagePath, String shareText) {
		this.activity=activity;
		this.imagePath=imagePath;
		this.shareText=shareText;
	}

	public void onClick(View v) {
		File imageFile = null;
		Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
		// With no image path only plain text is shared. With a path, the file must exist and be a
		// regular file; otherwise a toast is shown and the chooser is not opened.
		if(imagePath==null) {
			shareImageIntent.setType("text/plain");
		} else {
			imageFile = new File(imagePath);
			if(!imageFile.exists() || !imageFile.isFile()) {
				Toast.makeText(activity.context, "图片存在问题,无法分享",
						Toast.LENGTH_SHORT).show();
				return;
			}
			shareImageIntent.setType("image/png");
			shareImageIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.fromFile(new File(imagePath)));
		}
		
		// Subject and text are added in both the text and the image case.
		shareImageIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareImageIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		shareImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(shareImageIntent,
				activity.getTitle()));
	}
}
