/*
 * Dismisses the adapter's shared popup when a touch lands outside it and clears the field,
 * returning false so the popup still handles the event.
 */
package com.eltevio.dgc.adapter;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener{

	final HotPostsAdapter adapter;
	
	PopupTouchListener(HotPostsAdapter adapter){
		
		this.adapter = adapter;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		  if ( event.getAction() == MotionEvent.ACTION_OUTSIDE ){
			
			  adapter.morePopup.dismiss();
			  adapter.morePopup = null;
		}
		  
		return false;
	}
}
