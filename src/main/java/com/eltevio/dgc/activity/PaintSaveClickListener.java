/*
 * Saves the current drawing to the photo save path through PhotoSaveUtil, then recycles the
 * bitmap.
 */
package com.eltevio.dgc.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.eltevio.dgc.util.PhotoSaveUtil;

/**
 * 把涂鸦存到相册目录
 */
class PaintSaveClickListener implements View.OnClickListener {
	final FriendMsgActivity activity;

	PaintSaveClickListener(FriendMsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bitmap bmp = activity.paintBoard.getCanvasBmp();
		// Without a bitmap there is nothing to save, so the tap does nothing.
		if (bmp == null) {
			return;
		}
		PhotoSaveUtil.save(activity, new BitmapDrawable(activity.getResources(), bmp), PhotoSaveUtil.getSavePath());
		// The bitmap is recycled after saving and must not be drawn or used again.
		bmp.recycle();
	}
}
