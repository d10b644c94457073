/*
 * Runnable posted by updateTimeText. It writes the seconds recorded so far into the popup's
 * now_time label and refreshes the popup.
 */
package selnotia.fromzjtxpost;

import android.text.Html;
import android.widget.TextView;

import selnotia.koudaits.R;

/*
 * 更新录音时长,R.layout.user_audio_popwin2 
 */
class RecordTimeUpdater implements Runnable {
    final AudioRecordLayout layout;

    RecordTimeUpdater(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override 
    public void run() {
        if (layout.popupView != null) {
            TextView t = (TextView) layout.popupView
                    .findViewById(R.id.now_time);
            if (t != null) {
                // Seconds round up, so 2100 ms since recordStartTime shows 3. Nothing is written
                // when the label view is absent.
                t.setText(Html
                        .fromHtml("已录<font color=#7bc5f4>"
                                + (long) Math
                                        .ceil((System
                                                .currentTimeMillis() - layout.recordStartTime) / 1000.0)
                                + "</font>秒..."));
                layout.recordPopup.update();
            }
        }
    }
}
