/*
 * Handles the prepared event for a chat voice message. It starts playback on the activity's
 * mediaPlayer, then runs a frame animation on the play view, picking the left or right animation
 * by whether the message is the user's own.
 */
package selnotia.sns;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import selnotia.koudaits.R;

class VoicePlayListener implements MediaPlayer.OnPreparedListener {
	final UserMsgActivity.VoiceClickListener callback;
	VoicePlayListener(UserMsgActivity.VoiceClickListener callback){this.callback=callback;}


@Override
public void onPrepared(MediaPlayer mp) {
	callback.outer.mediaPlayer.start();
	callback.view.setBackgroundResource(
			(callback.message.isMine)?R.anim.voice_playing_l:R.anim.voice_playing_r);
	((AnimationDrawable)callback.view.getBackground()).start();
}
}
