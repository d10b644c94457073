/*
 * Base activity for the forum screens. It adds a custom toast shown at the top of the screen and a
 * provider that gives the share layout the current post's id and subject.
 */
package selnotia.lbbs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.koudaits.R;
import selnotia.imgtext.PortalInfo;
import selnotia.imgtext.PortalInfoFactory;
import selnotia.widget.CSShareLayout;

public class LbbsBaseActivity extends SelnotiaBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void showToast(String message) {
		LayoutInflater inflater = getLayoutInflater();
		View customToastView = inflater.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.custom_toast_ll));

		TextView text = (TextView) customToastView
				.findViewById(R.id.custom_toast_tv);
		// Appending an empty string means a null message is displayed as the text "null".
		text.setText(message + "");

		Toast toast = new Toast(this);
		// Gravity.TOP with zero offsets places the toast against the top edge instead of the
		// default position near the bottom.
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(customToastView);

		toast.show();
	}
	
	//CSShareLayout 需要知道当前activity的帖子信息，PostPortalInfoProvider给它提供相应的信息。
  public static class PostPortalInfoProvider implements CSShareLayout.PortalInfoProvider{
  	PostItem post = null;
  	
  	public PostPortalInfoProvider(PostItem post){
  		this.post = post;
  	}
  	
  	@Override
  	public PortalInfo getPortalInfo() {
  		// Builds a new PortalInfo from the post on every call, so post must be non-null whenever
  		// the share layout asks for it.
  		return PortalInfoFactory.create(post.postId, post.subject);
  	}
  }
	
}
