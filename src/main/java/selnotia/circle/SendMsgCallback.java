package selnotia.circle;

import org.json.JSONObject;

import selnotia.net.JsonLoadCallback;

/**
 * send_circle_msg_url 的回复：存下后由 sendResultTask 在界面线程处理。
 */
class SendMsgCallback implements JsonLoadCallback, Runnable {
    final CircleMsgActivity activity;

    SendMsgCallback(CircleMsgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(JSONObject json) {
        activity.sendResult = json;
        activity.handler.post(this);
    }

    /** Ends the send on the UI thread, where the send button's guard reads it, then runs sendResultTask. */
    @Override
    public void run() {
        activity.sending = false;
        activity.sendResultTask.run();
    }
}
