package selnotia.widget;

import android.graphics.drawable.AnimationDrawable;

import selnotia.koudaits.R;

/**
 * Starts the microphone wave animation.
 */
class MicWaveStarter implements Runnable {

	/** The owner. */
	final AudioRecordLayout owner;

	/**
	 * Instantiates a new mic wave starter.
	 *
	 * @param owner the owner
	 */
	MicWaveStarter(AudioRecordLayout owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// The background has to be set before getBackground is cast. record_mic_wave must be an
		// animation drawable or the cast throws ClassCastException.
		owner.waveImage.setBackgroundResource(R.anim.record_mic_wave);
		((AnimationDrawable) owner.waveImage.getBackground()).start();
	}

}
