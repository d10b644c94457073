// Plain stand-in for ShareSDK's YixinHandlerActivity: the screen Yixin calls back into. There is no
// Yixin here, so it only closes itself; onReceiveMessageFromYX is never called.
package cn.sharesdk.yixin.utils;

import android.app.Activity;
import android.os.Bundle;

public class YixinHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public void onReceiveMessageFromYX(YXMessage msg) {
    }
}
