/*
 * Sets the microphone wave animation as the wave view's background and starts it; the cast needs
 * that resource to inflate to an AnimationDrawable.
 */
package com.almefen.ui;

import android.graphics.drawable.AnimationDrawable;

import selnotia.koudaits.R;

class AudioRecordWaveAnimator implements Runnable {
  AudioRecordWaveAnimator(AudioRecordLayout layout) { this.layout=layout; }
  final AudioRecordLayout layout;

  @Override
  public void run() {
    layout.waveView.setBackgroundResource(R.anim.record_mic_wave);
    ((AnimationDrawable)layout.waveView.getBackground()).start();    
  }
}
