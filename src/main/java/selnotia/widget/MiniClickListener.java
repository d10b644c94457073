/*
 * Forwards each click on the mini player to AudioPlayLayout.togglePlayback, which chooses between
 * stopping and starting.
 */
package selnotia.widget;

import android.view.View;

/**
 * 点击小播放器：播放中则停止，否则开始播放。
 */
class MiniClickListener implements View.OnClickListener {
	final AudioPlayLayout layout;

	MiniClickListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.togglePlayback();
	}
}
