/*
 * Click handler for the share view of an AudioPlayLayout. When the layout has a share callback, it
 * opens the share popup with the audio share title and message strings and a ShareContentCallback
 * that wraps this listener. Without a callback the click does nothing.
 */
package selnotia.fromzjtxpost;

import android.content.Context;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.CSShareLayout;

class AudioShareClickListener implements View.OnClickListener {
    final AudioPlayLayout layout;
    final Context context;

    AudioShareClickListener(AudioPlayLayout layout, Context context) {
        this.layout = layout;
        this.context = context;
    }

    @Override
    public void onClick(final View v) {
        if (layout.shareCallback != null) {
            CSShareLayout.showSharePopup(
                layout.getContext(), new ShareContentCallback(this),
            		context.getResources().getString(
                        R.string.cs_share_audio_title),
            		context.getResources().getString(
                        R.string.cs_share_audio_msg));
        }
    }
}
