/*
 * Toggles anonymous posting on a PostedNewActivity: each click picks nmButton's background from
 * the old anonymousPost value, p_nm_btn2 when it was false and p_nm_btn1 when true, then flips the
 * flag.
 */
package selnotia.fromzjtxpost.activity;

import android.view.View;

import selnotia.koudaits.R;

class PostedNewAnonymousClickListener implements View.OnClickListener {
		final PostedNewActivity activity;
		
		PostedNewAnonymousClickListener(PostedNewActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			if(activity.anonymousPost==false){
				activity.nmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.p_nm_btn2));
			}else{
				activity.nmButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.p_nm_btn1));
			}
			activity.anonymousPost = !activity.anonymousPost ; 
			
		}
	}
