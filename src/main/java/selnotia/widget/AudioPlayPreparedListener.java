package selnotia.widget;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import selnotia.koudaits.R;

/**
 * Starts playback and the playing animation once the player is prepared.
 */
class AudioPlayPreparedListener implements MediaPlayer.OnPreparedListener {

	/** The owner. */
	final AudioPlayText owner;

	/**
	 * Instantiates a new audio play prepared listener.
	 * 
	 * @param owner
	 *            the owner
	 */
	AudioPlayPreparedListener(AudioPlayText owner) {
		this.owner = owner;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// State is reset before playback starts so PlayThread counts from zero. voice_text_playing
		// must be an animation drawable or the cast throws ClassCastException.
		owner.playing = true;
		owner.playedMs = 0;
		owner.playIcon.setBackgroundResource(R.anim.voice_text_playing);
		((AnimationDrawable) owner.playIcon.getBackground()).start();
		owner.player.start();

		owner.new PlayThread().start();
	}

}
