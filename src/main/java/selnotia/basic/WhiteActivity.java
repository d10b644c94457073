/*
 * Shows a plain white full-screen view with no window title.
 */
package selnotia.basic;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 空白页：标签页还没有内容时的占位页面。
 */
public class WhiteActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View blank = new View(this);
		blank.setBackgroundColor(Color.WHITE);
		setContentView(blank);
	}
}
