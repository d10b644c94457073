/*
 * Receives Yixin messages through the ShareSDK handler activity and ignores every one of them.
 */
package selnotia.koudaits.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {
	@Override
	public void onReceiveMessageFromYX(YXMessage msg){}
}
