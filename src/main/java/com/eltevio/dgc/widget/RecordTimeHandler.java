/*
 * Refreshes the recording panel on each message whose what is 11. It shows the elapsed seconds
 * followed by a double quote, and it lights wave images according to the layout's voiceFrame.
 */
package com.eltevio.dgc.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * 录音时每秒一次（消息 11）：更新录音秒数和声波动画
 */
class RecordTimeHandler extends Handler {
	final WidgetGroupLinearLayout2 layout;

	RecordTimeHandler(WidgetGroupLinearLayout2 layout) {
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 11) {
			return;
		}
		layout.recordTimeText.setText(layout.recordSeconds + "\"");
		ImageView[] waves = { layout.voiceImage1, layout.voiceImage2, layout.voiceImage3, layout.voiceImage4,
				layout.voiceImage5, layout.voiceImage6 };
		for (int i = 0; i < waves.length; i++) {
			// i % 3 maps the six images to 0,1,2,0,1,2. So voiceFrame 2 shows images 1, 2, 4 and
			// 5, 0 hides them all, and 3 or more shows all six.
			waves[i].setVisibility(i % 3 < layout.voiceFrame ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
