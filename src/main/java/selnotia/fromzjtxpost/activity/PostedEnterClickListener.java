/*
 * Click listener holding a PostedActivity; each click calls overridePendingTransition with
 * dialog_enter for entering and 0, meaning none, for exiting.
 */
package selnotia.fromzjtxpost.activity;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;

class PostedEnterClickListener implements View.OnClickListener {
		final PostedActivity activity;
		
		PostedEnterClickListener(PostedActivity activity){
			this.activity = activity ;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			activity.overridePendingTransition(R.anim.dialog_enter,0); 
		}
	}
