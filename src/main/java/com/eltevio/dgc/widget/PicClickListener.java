/*
 * Opens the system picker on external images. The page's onActivityResult receives the choice
 * under request code 2, so the context must be an Activity.
 */
package com.eltevio.dgc.widget;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 从相册选图，结果按请求码 2 交给所在页面
 */
class PicClickListener implements View.OnClickListener {
	final WidgetGroupLinearLayout2 layout;

	PicClickListener(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		((Activity) layout.context).startActivityForResult(
				new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}
}
