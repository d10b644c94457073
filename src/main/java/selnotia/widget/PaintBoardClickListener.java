/*
 * Forwards a click on the doodle button to AudioTextRecord.showPaintBoard.
 */
package selnotia.widget;

import android.view.View;

/**
 * 涂鸦按钮：打开涂鸦板。
 */
class PaintBoardClickListener implements View.OnClickListener {
	final AudioTextRecord record;

	PaintBoardClickListener(AudioTextRecord record) {
		this.record = record;
	}

	@Override
	public void onClick(View v) {
		record.showPaintBoard();
	}
}
