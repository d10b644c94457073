/*
 * Shows the im_shop layout with no title bar and with indeterminate progress, both requested
 * before the content view is set.
 */
package selnotia.basic;

import android.os.Bundle;
import android.view.Window;

import selnotia.koudaits.R;

public class ImShopActivity extends SelnotiaBaseActivity {
	
   @Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	
	setContentView(R.layout.im_shop);
	setupView();
	
	}
   
   void setupView() {
	   
	   
   }

}
