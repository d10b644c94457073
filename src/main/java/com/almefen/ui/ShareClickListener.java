/*
 * Opens the share popup for an audio player layout, with its title and message taken from string
 * resources. This happens only when the layout has a share listener set; otherwise a tap does
 * nothing.
 */
package com.almefen.ui;

import android.content.Context;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.widget.CSShareLayout;

class ShareClickListener implements View.OnClickListener{

	final AudioPlayLayout layout;
	final Context context;
	
	ShareClickListener(AudioPlayLayout layout, Context context){
		this.layout = layout;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		
		if(layout.shareListener != null){
			
			CSShareLayout.showSharePopup(layout.getContext(), new ShareCallback(this),
					context.getResources().getString(R.string.cs_share_audio_title), 
					context.getResources().getString(R.string.cs_share_audio_msg));
			
		}
		
	}
	
}
