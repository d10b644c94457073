/*
 * Swaps the wave image's background to the mic-wave animation and starts it. setWaveAnimating
 * posts this 50 ms later, and only when waveImage is non-null.
 */
package selnotia.fromzjtxpost;

import android.graphics.drawable.AnimationDrawable;

import selnotia.koudaits.R;

/*
 * 使相应UI展示相应的音波动画
 */
class RecordWaveStarter implements Runnable {
    final AudioRecordLayout layout;

    RecordWaveStarter(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        layout.waveImage
                .setBackgroundResource(R.anim.record_mic_wave);
        ((AnimationDrawable) layout.waveImage.getBackground())
                .start();
    }
}
