/*
 * Shows the notices of one circle, chosen by the "cid" extra, and lets users allowed by the "flag"
 * extra publish a notice with text and optional audio or delete one. onCreate reads the extras,
 * builds the views and the reusable detail dialog, then starts the first load. Loading, publishing
 * and deleting each check a busy flag and then post a request to HttpAsyncClient with a callback
 * object. onListResult, onPublishResult and onDeleteResult read the reply from listResult,
 * publishResult and deleteResult. A successful publish or delete reloads the list, and tapping a
 * row fills the shared detail dialog with that notice.
 */
package selnotia.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.AudioPlayLayout;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleNoticeActivity extends SelnotiaBaseActivity implements AdapterView.OnItemClickListener {

    public static String TAG = "CircleNoticeActivity-TAG";

    PullToRefreshListView listView =  null;

    View setNoticeButton = null;
    private List<CircleNotice> notices = null;

    private NoticeListAdapter noticeAdapter = null;
    View dividerHeader = null;

    LinearLayout loadingLayout = null;
    TextView loadingText = null;

    View  loadResultView = null;
    TextView retInfoView = null;
    View refreshButton = null;
    View refreshListButton = null;

    String circleId = null;
    /**
     * Defaults to 2 when the extra is missing. Only 0 and 1 allow publishing and deleting; any
     * other value sets noPm.
     */
    int flag = 2;
    boolean noPm = false;

    boolean dirty = false;

    /**
     * Draft text and audio carried from one publish dialog to the next, so a closed or failed
     * dialog does not lose the input.
     */
    String audioId = null;
    String noticeText = null;
    long audioLen = 0l;

    /**
     * Set before a publish request is sent; while true, further publishNotice calls return without
     * posting again.
     */
    boolean submitting = false;
    JSONObject publishResult = null;

    final Handler handler = new Handler();
    final Runnable publishResultTask = new PublishResultTask(this);

    boolean loading = false;
    JSONObject listResult = null;

    final Runnable reloadTask = new NoticeReloadTask(this);


    MessageDialog userInfoDialog = null;

    TextView nameView, descView, emailView, shortNumView, qqView, phoneView;
    View infoView = null;
    AudioPlayLayout audioPlayLayout = null;
    TextView noticeView = null;
    View delNoticeView = null;

    boolean deleting = false;
    JSONObject deleteResult = null;

    final Runnable deleteResultTask = new DeleteResultTask(this);

    AudioTextRecord  audioRecord;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.circle_notice);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before initViews, because initViews reads noPm to decide whether the publish
        // button is shown.
        readArguments();
        initViews();
        initInfoDialog();

        loadNotices();
    }

    void readArguments(){
        Intent intent = getIntent();
        circleId = intent.getStringExtra("cid");
        flag = intent.getIntExtra("flag", 2);
        // Example: flag 1 gives noPm false and the button stays. A missing extra gives 2, and 7
        // likewise gives true, so the button is hidden.
        noPm = (flag == 1 || flag == 0)? false: true;

        Logger.log(TAG, "cid----:" + circleId + " flag:" + flag + " b-no-pm:" + noPm);
    }

    /**
     * Empties the list the current adapter shows so the rows vanish at once, then drops both
     * references; onItemClick ignores taps until the next successful load sets notices again.
     */
    void resetList(){
        if(notices != null && noticeAdapter != null){
            notices.clear();
            noticeAdapter.notifyDataSetChanged();
        }

        notices = null;
        noticeAdapter =  null;
    }

    void initViews(){
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);


        listView.setOnRefreshListener(new NoticeRefreshListener(this));

        setNoticeButton = findViewById(R.id.set_notice);
        dividerHeader = findViewById(R.id.divider_header2);
        if(noPm){
            setNoticeButton.setVisibility(View.INVISIBLE);
            dividerHeader.setVisibility(View.INVISIBLE);

            // collapse the publish button when the user may not post notices
            if(setNoticeButton.getLayoutParams() != null){
                // INVISIBLE alone still reserves space, so the height is forced to 0 and the
                // params are set again to trigger a relayout.
                setNoticeButton.getLayoutParams().height = 0;
                setNoticeButton.setLayoutParams(setNoticeButton.getLayoutParams());
            }
        }
        else{
            setNoticeButton.setVisibility(View.VISIBLE);
            dividerHeader.setVisibility(View.VISIBLE);
        }

        setNoticeButton.setOnClickListener(new SetNoticeClickListener(this));

        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingText = (TextView) findViewById(R.id.loadText);
        loadResultView = findViewById(R.id.load_result);
        retInfoView = (TextView) findViewById(R.id.ret_info);
        refreshButton = findViewById(R.id.refresh);
        refreshListButton = findViewById(R.id.refresh_list);

        // One listener serves both the refresh button and the refresh-list button.
        NoticeRefreshClickListener onRefreshButton = new NoticeRefreshClickListener(this);

        refreshButton.setOnClickListener(onRefreshButton);
        refreshListButton.setOnClickListener(onRefreshButton);
    }

    @Override
    public void onActivityResult(int req, int ret, Intent intent){

        // Request codes above 100 with no upload layout only refresh the upload widget. An OK
        // result while a layout exists is passed to that layout, and the widget is then refreshed.
        // Example: req 150 with a cancelled result and no layout takes only the first branch.
        Logger.log(TAG, "onActivityResult: req:" + req + " ret:" + ret + " intent:" + intent);

        if(req > 100 && audioRecord != null &&
           audioRecord.getImgUploadWidget().getImgUploadLayout() == null){
            audioRecord.getImgUploadWidget().refresh();
        }

        if(ret == Activity.RESULT_OK && audioRecord != null &&
           audioRecord.getImgUploadWidget().getImgUploadLayout() != null)
            {
                audioRecord.getImgUploadWidget().getImgUploadLayout().onActivityResult(req, ret, intent);
                audioRecord.getImgUploadWidget().refresh();
            }
    }


    void showPublishDialog(){
        LayoutInflater.from(this);

        // keep what was typed or recorded in the previous dialog
        if(audioRecord != null){
            noticeText = audioRecord.getText().toString();
            audioId = audioRecord.getAudioId();
            audioLen = audioRecord.getAudioLen();
        }

        // A new recorder is built for every dialog and seeded with the draft saved just above, so
        // earlier text and audio reappear.
        audioRecord = new AudioTextRecord(this);
        audioRecord.setActivity(this);
        audioRecord.setInitInfo(new AudioTextRecord.InitInfo(udid, "circle_notice", true, false));
        audioRecord.setAudioInfo(noticeText, audioId, audioLen);

        MessageDialog dialog = MessageDialog.create(this);
        dialog.setTitle("发布公告");
        dialog.setBody(audioRecord);

        dialog.addButton("确定", 1, new PublishConfirmListener(this));
        // The dialog closes when 确定 is tapped; the text it held survives in audioRecord for the
        // next dialog.
        dialog.setCloseOnClick(true);
        dialog.show();
    }

    void publishNotice(String text){
        // A null or one-character text is rejected with an alert before any request. Example: "a"
        // is refused, "ab" is sent.
        if(text == null || text.length() < 2){
            new AlertDialog.Builder(this).setMessage("公告内容过短，请重新输入。")
                .setNegativeButton("确定", null)
                .create().show();

            return;
        }

        if(submitting)
            return;

        String audioId = null;
        long al = 0;

        // Reads the audio from the recorder of the current dialog, so showPublishDialog must have
        // run first; this local audioId hides the field of the same name.
        audioId = audioRecord.getAudioId();
        al = audioRecord.getAudioLen();

        submitting = true;

        // The request sends the circle, the user, the text and the audio id and length, with kind
        // "audio" even when no audio was recorded.
        HttpAsyncClient hc = new HttpAsyncClient(kvStore);
        hc.postByResource(R.string.set_circle_notice_url,
                          new PublishNoticeCallback(this),
                          new Object[]{
                          "cid", circleId,
                          "uid", udid,
                          "notice", text,
                          "xid", audioId,
                          "xlen", al,
                          "xkind", "audio"});
    }

    /**
     * On success the recorder's draft is cleared so the next dialog opens empty, and the list
     * reloads. On failure the draft stays and the next showPublishDialog restores it.
     */
    void onPublishResult(){
        final JSONObject result = publishResult;
        try{
            // A null result or ret=false counts as failure. A missing "msg" leaves the reason
            // empty.
            if(result != null && result.getBoolean("ret")){
                Toast.makeText(this, "发布成功！", Toast.LENGTH_SHORT).show();
                if(audioRecord != null){
                    audioRecord.setAudioInfo(null, null, 0l);
                }

                loadNotices();
            }
            else{
                String info = result != null? "原因:" + result.optString("msg"): "";
                Toast.makeText(this, "发布失败！" + info, Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            Logger.log(TAG, "" + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * While a load is in flight, further calls, such as a pull-to-refresh, return at once. Each
     * load shows the spinner, hides the result panel and asks for the first 20 notices from offset
     * 0.
     */
    final void loadNotices(){
        if(loading)
            return;

        loading = true;

        loadingLayout.setVisibility(View.VISIBLE);
        loadResultView.setVisibility(View.GONE);

        HttpAsyncClient hc = new HttpAsyncClient(kvStore);
        hc.postByResource(R.string.get_circle_notices_url,
                          new LoadNoticesCallback(this),
                          new Object[]{
                          "cid", circleId,
                          "begin", 0,
                          "len", 20});

    }

    void onListResult(){
        final JSONObject result = listResult;
        try{
            if(result != null && result.getBoolean("ret")){

                // getJSONArray throws when "list" is missing, which ends in the outer catch.
                JSONArray ja = result.getJSONArray("list");
                JSONObject json = null;

                if(ja != null && ja.length() > 0){
                    notices = new ArrayList<CircleNotice>();
                    CircleNotice cn = null;

                    // Every field except the audio triple is required. A missing one throws, skips
                    // to the outer catch, and leaves the adapter unchanged.
                    for(int i=0; i< ja.length(); i++){
                        json = ja.getJSONObject(i);
                        cn = new CircleNotice();
                        cn.noticeId = json.getString("nid");
                        // The circle id comes from this activity, not from the reply.
                        cn.circleId = circleId;
                        cn.createTime = json.getLong("create_time");
                        cn.userId = json.getString("uid");
                        cn.name = json.getString("name");
                        cn.desc = json.getString("desc");
                        cn.email = json.getString("email");
                        cn.homeAddr = json.getString("home_addr");
                        cn.phone = json.getString("phone");
                        cn.qq = json.getString("qq");
                        cn.notice = json.getString("notice");
                        // the audio attachment is optional
                        try{
                            // If "xid" exists but "xlen" does not, audioId is already set while
                            // audioLen keeps its default.
                            cn.audioId = json.getString("xid");
                            cn.audioLen = json.getLong("xlen");
                            cn.audioKind = json.getString("xkind");
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }

                        notices.add(cn);
                    }

                    // A fresh adapter is built on every load and replaces the one the list showed
                    // before.
                    noticeAdapter = new NoticeListAdapter(this, notices);
                    listView.setAdapter(noticeAdapter);

                    loadResultView.setVisibility(View.GONE);
                }
                else{
                    // An empty list shows the result panel with its refresh buttons instead of
                    // rows.
                    loadResultView.setVisibility(View.VISIBLE);
                }
            }
            else{
                // "not_have" marks a circle with no notices yet, which gets its own message rather
                // than a failure.
                if(result != null && result.optBoolean("not_have")){
                    retInfoView.setText("本通讯录尚无公告。");
                    loadResultView.setVisibility(View.VISIBLE);
                }
                else{
                    // Unlike the other handlers this uses getString, so a reply without "msg"
                    // throws into the catch and the panel is not shown.
                    String info = result != null? "原因:" + result.getString("msg"): "";
                    retInfoView.setText("无法获取公告纪录！" + info);
                    loadResultView.setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception ex){
            Logger.log(TAG, "" + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

        // the pull-to-refresh header takes the first position
        final int pos = position - 1;

        if (notices != null) {
            // Example: the first notice arrives as position 1 and is read from index 0.
            CircleNotice cn = notices.get(pos);
            showNoticeInfo(cn);

            if (userInfoDialog != null) {
                userInfoDialog.show();
            }
            else{
                Logger.log(TAG, "userInfoDialog is null!");
            }

        }
    }


    /**
     * The detail view and dialog are built once here and reused; showNoticeInfo refills them on
     * every tap.
     */
    void initInfoDialog(){
        infoView = LayoutInflater.from(this).inflate(R.layout.circle_notice_info, null);
        nameView = (TextView) infoView.findViewById(R.id.name);
        phoneView = (TextView) infoView.findViewById(R.id.phone);
        shortNumView = (TextView) infoView.findViewById(R.id.short_num);
        qqView = (TextView) infoView.findViewById(R.id.qq);
        descView = (TextView) infoView.findViewById(R.id.desc);
        emailView = (TextView) infoView.findViewById(R.id.email);
        noticeView = (TextView) infoView.findViewById(R.id.notice);
        delNoticeView = infoView.findViewById(R.id.del_notice);
        audioPlayLayout = (AudioPlayLayout) infoView.findViewById(R.id.audio_play);
        audioPlayLayout.setVisibility(View.GONE);

        userInfoDialog = MessageDialog.create(this);
        userInfoDialog.setTitle("查看公告");
        userInfoDialog.setBody(infoView);
    }

    /**
     * The name, buttons and delete view get listeners bound to the tapped notice, so each dialog
     * acts on the notice that was tapped. A null notice changes nothing, and the dialog still
     * opens with its previous contents.
     */
    void showNoticeInfo(CircleNotice cn){
        if(cn != null){
            nameView.setText(Html.fromHtml("<u>" + cn.name + "</u>"));
            nameView.setOnClickListener(new NoticeNameClickListener(this, cn));

            userInfoDialog.addButton("私信", 1, new PrivateMessageListener(this, cn))
                .addButton("短信", 2, new SmsListener(this, cn));

            delNoticeView.setOnClickListener(new DeleteNoticeClickListener(this, cn));

            boolean canDel = false;

            // Only flags 0 and 1 allow deletion, the same values that keep the publish button.
            canDel |= flag == 0;
            canDel |= flag == 1;

            if(canDel)
                delNoticeView.setVisibility(View.VISIBLE);


            // Prefixing "" turns a null field into the text "null" instead of throwing.
            qqView.setText("" + cn.qq);
            descView.setText("" + cn.desc);
            emailView.setText("" + cn.email);
            noticeView.setText("" + cn.notice);

            // The audio player is shown only when setAudio accepts the id and length; otherwise it
            // stays hidden.
            audioPlayLayout.setAudio(cn.audioId, cn.audioLen);

            if(audioPlayLayout.isAudioValid())
                audioPlayLayout.setVisibility(View.VISIBLE);
            else
                audioPlayLayout.setVisibility(View.GONE);
        }
    }

    void deleteNotice(String nid){
        if(deleting)
            return;

        // Set before the request; while true, further deleteNotice calls return without sending
        // another.
        deleting = true;

        HttpAsyncClient hc = new HttpAsyncClient(kvStore);
        // The delete request sends the notice id together with the circle and the current user.
        hc.postByResource(R.string.del_circle_notice_url,
                          new DeleteNoticeCallback(this),
                          new Object[]{
                          "nid", nid,
                          "cid", circleId,
                          "uid", udid});

    }

    void onDeleteResult(){
        JSONObject result = deleteResult;

        try{
            // A missing or non-boolean "ret" throws; the exception is only logged and no toast
            // appears.
            if(result != null && result.getBoolean("ret")){
                Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
                // the reload keeps the old rows when none are left
                resetList();
                loadNotices();
            }
            else{
                // A reply without "msg" gives an empty reason after the label rather than
                // throwing.
                String res = (result != null)? "原因：" + result.optString("msg"):"";
                Toast.makeText(this, "删除失败！" + res, Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception ex){
            Logger.log(TAG, "" + ex.getLocalizedMessage());
        }
    }
}
