/*
 * Shows the huashuo_shequn_create layout and connects its msg_btn and cancel_btn buttons to
 * listener objects built with this activity.
 */
package selnotia.koudaits;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import selnotia.basic.SelnotiaBaseActivity;

public class HuashuoShequnCreatorActivity extends SelnotiaBaseActivity {

	View msgButton = null;
	View cancelButton = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.huashuo_shequn_create);

		initViews();
	}

	void initViews() {
		msgButton = findViewById(R.id.msg_btn);
		cancelButton = findViewById(R.id.cancel_btn);

		msgButton.setOnClickListener(new OpenAdminMsgClickListener(this));
		cancelButton.setOnClickListener(new ShequnCloseClickListener(this));
	}

}
