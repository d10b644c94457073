/*
 * Launches the camera app to write a new photo into DCIM/Camera under external storage, named by
 * the current time in milliseconds.
 */
package com.eltevio.dgc.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

/**
 * 拍照：照片存到相机目录（路径记在 pendingPath），结果按请求码 1 交给所在页面
 */
class CameraClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	CameraClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera");
		dir.mkdirs();
		File photo = new File(dir, System.currentTimeMillis() + ".jpg");
		// Recorded before launching so the page can find the file when the result for request code
		// 1 comes back. The context must be an Activity.
		layout.pendingPath = photo.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		((Activity) layout.context).startActivityForResult(intent, 1);
	}
}
