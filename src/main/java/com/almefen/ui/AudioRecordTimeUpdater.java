/*
 * Refreshes the elapsed recording time in the layout's popup and then updates the popup window.
 * The seconds since startTime are rounded up and coloured with inline HTML.
 */
package com.almefen.ui;

import android.text.Html;
import android.widget.TextView;

import selnotia.koudaits.R;

class AudioRecordTimeUpdater implements Runnable {
  AudioRecordTimeUpdater(AudioRecordLayout layout) { this.layout=layout; }
  final AudioRecordLayout layout;
  
  @Override
  public void run() {
    if(layout.popView!=null) {
      TextView recordingTimeView = 
          (TextView)layout.popView.findViewById(R.id.now_time);
      if (recordingTimeView!=null) {
        // Rounding up shows 1 as soon as recording starts; e.g. 1200 ms elapsed reads 2.
        recordingTimeView.setText(Html.fromHtml(
                "已录<font color=#7bc5f4>"+(long)Math.ceil( (System.currentTimeMillis()-layout.startTime)/1000.0 ) 
               +"</font>秒..."
             )); 
        layout.popWindow.update();
      }
    }
  }
}
