package selnotia.koudaits;

import android.view.View;

import org.json.JSONObject;

import selnotia.http.HttpRequester;
import selnotia.log.Logger;

/**
 * Binds the fetched circle info (JSONObject) to the views.
 */
class CircleInfoCallback implements HttpRequester.RequestListener {
    final HuashuoShequnMainActivity activity;

    CircleInfoCallback(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onParse(final JSONObject json) {
        // Cached results are ignored; only onResult binds data to the views.
        return false;
    }
    @Override
    public boolean onResult(final JSONObject json) {
        // The content is shown on every result, success or failure.
        activity.contentBody.setVisibility(View.VISIBLE);

        String info = "";

        Logger.log(HuashuoShequnMainActivity.TAG, ""+"ret-json:"+json);
        try {
            // Success needs a non-null json with ret true; a missing ret throws into the catch.
            if(json != null && json.getBoolean("ret")) {
                activity.bbsInfoJson = json;
                activity.handleHotPosts(json);
                activity.handleActivePosts(json);
                activity.handleMemberList(json);
                activity.handlePdList(json);
                activity.bbsInfoJson = json;

                // Runs after the list handlers, once bbsInfoJson holds this response.
                activity.applyBbsInfo();

                activity.loadingView.setVisibility(View.GONE);
                activity.loadResultView.setVisibility(View.GONE);
            }
            else {
                activity.loadingView.setVisibility(View.GONE);
                // A null json gets the failure text with no reason; otherwise msg is appended.
                if(json != null) {
                    info += "原因："+json.getString("msg");
                }

                activity.retInfoView.setText("无法获取社群信息."+info);
                activity.loadResultView.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e) {
            // Any JSON or handler error shows the generic failure text.
            activity.loadingView.setVisibility(View.GONE);
            activity.retInfoView.setText("无法获取社群信息.");
            activity.loadResultView.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }

        return false;
    }
    @Override
    public void onRequestStart() {
        // Shows loading and hides any earlier failure text before the request.
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.loadResultView.setVisibility(View.GONE);
    }
}
