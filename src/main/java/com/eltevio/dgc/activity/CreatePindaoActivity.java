/*
 * Runs a form screen that creates a new pindao entry: the user supplies an icon, a name, a
 * description, optional recorded audio and three status check boxes, and the whole form is posted
 * to a server URL. showUploadDialog hosts an ImageUploadLayout for the square icon, and its result
 * fills imgId, which loadLogo turns into the logo view's background. submit validates the input
 * and posts, and handleCreateResult reads resultJson to either cache the new entry, broadcast a
 * list refresh and open its card list, or show the failure text. imgId and the audio id and length
 * are saved in onSaveInstanceState and restored in onActivityResult when the activity has been
 * recreated.
 */
package com.eltevio.dgc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.dgc.util.StringFilter;
import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.lbbs.LbbsMainCardListActivity;
import selnotia.net.HttpAsyncClient;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.widget.AudioTextRecord;
import selnotia.widget.CSShareLayout;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MessageDialog;
import selnotia.widget.TitleLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreatePindaoActivity extends SelnotiaBaseActivity implements CSShareLayout.PortalInfoProvider {
    public String logTag = "PindaoHuashuoCreatorActivity-TAG";
    ImageView logoView = null;
    EditText nameEdit = null, descEdit;
    AudioTextRecord audioTextRecord = null;

    View createButton = null;

    /**
     * statusIds, statusCheckBoxes, statusChecked and statusFlags are parallel arrays sharing one
     * index, so all four must keep the same length and order.
     */
    int[] statusIds = {R.id.nm_status, R.id.img_status, R.id.audio_status};
    CheckBox[] statusCheckBoxes = new CheckBox[statusIds.length];
    boolean[] statusChecked = new boolean[statusIds.length];
    /**
     * Each flag is a distinct bit, so submit can OR them into one k_status value; with boxes 0 and
     * 2 checked, flags = 1 | 4 = 5.
     */
    int[] statusFlags = {1, 2, 4};
    /**
     * The string "0" in imgId means no icon yet: validateInput rejects it and loadLogo falls back
     * to defaultDrawable.
     */
    String imgId = "0", pindaoName = null, pindaoDesc = null;
    /**
     * No code here assigns these coordinates or locAddr, so submit sends "0", "0" and null unless
     * something else sets them.
     */
    String gpsLng = "0", gpsLat = "0";
    String locAddr = null;

    Drawable defaultDrawable = null;
    CutImageLoader imageLoader = null;

    LinearLayout loadingLayout = null;
    TextView loadTextView = null;
    View loadResultView = null;
    TextView retInfoView = null;
    View refreshView = null;

    PindaoInfoParser pindaoParser = null;
    PindaoInfoCacher pindaoCacher = null;

    /**
     * Kept from onCreate because onActivityResult needs it later to restore imgId and the audio
     * info after recreation.
     */
    Bundle savedState = null;

    TitleLayout titleLayout = null;

    boolean submitting = false;
    JSONObject resultJson = null;

    final Handler handler = new Handler();
    final Runnable updateRunnable = new CreatorRunnable(this);

    /**
     * Bundle key shared by onSaveInstanceState (write) and onActivityResult (read).
     */
    String stateKey = "huashuo.pindao.creator";
    MessageDialog uploadDialog = null;
    ImageUploadLayout uploadLayout = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws, so these two
        // lines cannot move below it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.pindao_huashuo_creator);
        savedState = savedInstanceState;

        imageLoader = new CutImageLoader(this, 200, 200);
        defaultDrawable = getResources().getDrawable(R.drawable.shop_service_g_1);
        // The cacher is given imageLoader, so the loader has to be created first.
        pindaoCacher = new PindaoInfoCacher(this, kvStore, imageLoader, false, null, null);
        pindaoParser = new PindaoInfoParser(this);
        initTitle();
        initViews();
        checkLogin();
    }

    @Override
    public PortalInfo getPortalInfo() {
        // Builds the shared portal item from the current title text, which initTitle set.
        return InnerPage.buildItem(titleLayout.getTitle());
    }

    void initTitle() {
        titleLayout = (TitleLayout) findViewById(R.id.title_area);
        titleLayout.setTitle("创建话说频道");
        titleLayout.setShareListener(this);
        titleLayout.showButtons(true, true, true);
        // Reached through the share listener set above, since this activity implements
        // CSShareLayout.PortalInfoProvider.
        titleLayout.setRefreshListener(new CreatorRefreshListener(this));
    }

    void initViews() {
        logoView = (ImageView) findViewById(R.id.logo);
        nameEdit = (EditText) findViewById(R.id.name);
        descEdit = (EditText) findViewById(R.id.desc);
        audioTextRecord = (AudioTextRecord) findViewById(R.id.text_record);
        // The udid passed here is whatever the field holds at this point, because checkLogin only
        // reloads it after initViews returns.
        audioTextRecord.setInitInfo(new AudioTextRecord.InitInfo(udid, "huashuo_pindao_creator", false, true));

        logoView.setOnClickListener(new CreatorLogoClickListener(this));

        createButton = findViewById(R.id.create);
        createButton.setOnClickListener(new CreatorSubmitClickListener(this));

        for (int i = 0; i < statusIds.length; i++) {
            statusCheckBoxes[i] = (CheckBox) findViewById(statusIds[i]);
            // The reset happens before the listener is attached, so it does not fire the listener
            // for the initial unchecked state.
            statusCheckBoxes[i].setChecked(false);
            statusCheckBoxes[i].setVisibility(View.VISIBLE);
            // Each listener receives its index i, the same index used in statusChecked and
            // statusFlags.
            statusCheckBoxes[i].setOnCheckedChangeListener(new StatusCheckListener(this, i));
        }
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadTextView = (TextView) findViewById(R.id.loadText);
        loadResultView = findViewById(R.id.load_result);
        retInfoView = (TextView) findViewById(R.id.ret_info);
        refreshView = findViewById(R.id.refresh);
        refreshView.setOnClickListener(new CreatorRetryClickListener(this));

    }

    /**
     * Checks run in a fixed order (icon, then name, then description) and the first failure shows
     * one dialog and leaves the loop, so the user sees at most one error per attempt.
     */
    boolean validateInput() {
        boolean valid = false;

        pindaoName = nameEdit.getText().toString();
        pindaoDesc = descEdit.getText().toString();
        // Lengths below are measured after StringFilter.filter, so they count only the characters
        // the filter keeps.
        pindaoName = StringFilter.filter(pindaoName);
        pindaoDesc = StringFilter.filter(pindaoDesc);
        do {
            if (imgId == null || imgId.equals("0")) {
                new AlertDialog.Builder(this).setMessage("图标不能为空，请点击“图标”上传").setNegativeButton("重新上传", null).create().show();
                break;
            }

            // A one-character name such as "A" has length 1 and fails here; two characters pass.
            if (pindaoName == null || pindaoName.length() < 2) {
                new AlertDialog.Builder(this).setMessage("错误的名称，须为2个字以上").setNegativeButton("重新输入", null).create().show();
                break;
            }

            if (pindaoDesc == null || pindaoDesc.length() < 10) {
                new AlertDialog.Builder(this).setMessage("错误的文字介绍，须为10个字以上").setNegativeButton("重新输入", null).create().show();
                break;
            }

            valid = true;
        } while (false);
        return valid;
    }

    void submit() {
        // Guards against a second post while one is running; the flag is set only after validation
        // passes, so a rejected form can be submitted again.
        if (submitting) {
            return;
        }

        do {
            if (!validateInput()) {
                break;
            }

            submitting = true;
            loadingLayout.setVisibility(View.VISIBLE);
            loadResultView.setVisibility(View.GONE);
            int flags = 0;
            // Folds the checked boxes into one bitmask by OR-ing their flags.
            for (int i = 0; i < statusFlags.length; i++) {
                if (statusChecked[i]) {
                    flags |= statusFlags[i];
                }
            }
            HttpAsyncClient client = new HttpAsyncClient(kvStore);
            // Arguments after the callback are alternating key and value pairs; the audio fields
            // come from whatever AudioTextRecord currently holds.
            client.postByResource(R.string.pindao_huashuo_create_url, new CreateResponseCallback(this), "uid",
                    udid, "name", pindaoName, "desc", pindaoDesc, "img_id", imgId, "k_status", flags, "audio_id",
                    audioTextRecord.getAudioId(), "audio_len", audioTextRecord.getAudioLen(), "gps_lng", gpsLng,
                    "gps_lat", gpsLat, "loc_addr", locAddr);
        } while (false);
    }

    /**
     * Acts on the resultJson field rather than on a parameter, so resultJson must be assigned
     * before this runs.
     */
    void handleCreateResult() {
        JSONObject json = resultJson;
        do {
            try {
                // A null result skips to the failure text with an empty reason; a reply without
                // "ret" or "msg" throws and shows the failure text with no reason.
                if (json != null && json.getBoolean("ret")) {
                    Toast.makeText(this, "创建成功", Toast.LENGTH_LONG).show();
                    loadingLayout.setVisibility(View.GONE);
                    PindaoInfo2 item = new PindaoInfo2();
                    item.id = json.getString("id");
                    item.icon = null;
                    item.imgId = imgId;
                    item.kind = "huashuo_pd";
                    item.title = pindaoName;
                    item.title = pindaoName;
                    // The JSON built from item is then extended with extra fields before caching.
                    item.json = PindaoInfoParser.toJson(item);
                    // Stored in whole seconds: 12,345 ms becomes 12.
                    item.json.put("create_time", System.currentTimeMillis() / 1000);

                    item.json.put("lng", gpsLng);
                    item.json.put("lat", gpsLat);
                    item.json.put("kind", pindaoName);
                    item.json.put("label", 0);
                    item.json.put("user_num", 0);

                    // The new entry is placed at the front of the cache before the broadcast, so a
                    // receiver that refreshes its list finds it there.
                    pindaoCacher.insertItemFirst(item);
                    pindaoCacher.updatePindaoList((ArrayList) null);
                    Intent intent = new Intent(getString(R.string.pindao_list_need_refresh));
                    intent.putExtra("op", "refresh");
                    sendBroadcast(intent);

                    Intent toPindaoIntent = new Intent(this, LbbsMainCardListActivity.class);
                    toPindaoIntent.putExtra("kind_id", json.getString("id"));
                    toPindaoIntent.putExtra("kind", pindaoName);
                    // finish is called before startActivity, so this form leaves the back stack
                    // and the user lands on the new entry's card list.
                    this.finish();
                    this.startActivity(toPindaoIntent);
                    break;
                }
                String msg = json != null ? "原因:" + json.getString("msg") : "";
                retInfoView.setText("创建失败！" + msg);
                loadResultView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                retInfoView.setText("创建失败！");
                loadResultView.setVisibility(View.VISIBLE);
            }
        } while (false);
    }

    /**
     * Loads udid into the inherited field as a side effect; a non-empty user name counts as logged
     * in, and otherwise a dialog whose button is handled by LoginDialogListener is shown.
     */
    boolean checkLogin() {
        udid = AppPreferences.getInstance().getUdid();
        String userName = AppPreferences.getInstance().getUserName();
        boolean isLogin = false;
        do {
            if (userName != null && userName.length() > 0) {
                isLogin = true;
            } else {
                new AlertDialog.Builder(this).setTitle("请先登录帐号")
                        .setMessage(this.getResources().getString(R.string.not_login_info2))
                        .setPositiveButton("确定", new LoginDialogListener(this)).create().show();
            }
        } while (false);
        return isLogin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        selnotia.log.Logger.debug(logTag, "onActivityResult: req:" + requestCode + " ret:" + resultCode + " intent:" + data);

        do {
            if (requestCode > 100 && uploadLayout == null) {
                // the activity was recreated: rebuild the upload dialog and restore the saved state
                showUploadDialog();
                // savedState is the onCreate bundle; with no entry under stateKey an empty Bundle
                // is used, giving a null imgId (the default logo) and an audio length of 0.
                if (savedState != null) {
                    selnotia.log.Logger.debug(logTag, "get info from savedInstanceState!");
                    Bundle b = savedState.getBundle(stateKey);
                    if (b == null) {
                        b = new Bundle();
                    }
                    imgId = b.getString("img_id");
                    loadLogo();

                    String audioId = b.getString("audio_id");
                    long audioLen = b.getLong("audio_len");
                    audioTextRecord.setAudioInfo("", audioId, audioLen);

                } else {
                    selnotia.log.Logger.debug(logTag, "savedInstanceState is null");
                }
            }

            // Results other than RESULT_OK are dropped only after the restore above, so the form
            // state is rebuilt even when the user cancelled.
            if (resultCode != RESULT_OK) {
                break;
            }

            // The result is forwarded to the upload layout, which handles the image result.
            if (uploadLayout != null) {
                uploadLayout.onActivityResult(requestCode, resultCode, data);
            }
        } while (false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        selnotia.log.Logger.debug(logTag, "into onSaveInstanceState");
        super.onSaveInstanceState(outState);
        Bundle b = new Bundle();

        // These three keys must match the ones onActivityResult reads back.
        b.putString("img_id", imgId);
        b.putString("audio_id", audioTextRecord.getAudioId());
        b.putLong("audio_len", audioTextRecord.getAudioLen());

        outState.putBundle(stateKey, b);
    }

    void showUploadDialog() {
        do {
            // A dialog already on screen is left as is; otherwise a fresh ImageUploadLayout
            // replaces the uploadLayout field each time.
            if (uploadDialog != null && uploadDialog.isShowing()) {
                break;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            String app_uid = getResources().getString(R.string.shop_service_host);
            String url = getResources().getString(R.string.user_save_tx_url);

            uploadLayout = new ImageUploadLayout(this);
            uploadLayout.init(udid, ImageUploadLayout.TYPE_IMAGE, this, null, udid + "_huashuopd");
            // A 1:1 ratio keeps the icon square, matching the 200 by 200 CutImageLoader.
            uploadLayout.setCropRatio(1, 1);
            uploadLayout.setUploadListener(new LogoUploadListener(this));
            uploadDialog = MessageDialog.create(getRootContext());
            uploadDialog.setTitle("设置频道图标：");
            uploadDialog.setBody(uploadLayout);
            // The dialog's own buttons are hidden, leaving the upload layout's controls as the
            // only actions.
            uploadDialog.setButtonsVisibility(View.GONE);
            uploadDialog.show();
        } while (false);
    }

    void loadLogo() {
        Drawable drawable = null;
        if (imgId != null && !imgId.equals("0")) {
            // Wraps the immediate return value of loadCutImage; when the image arrives later,
            // BackgroundBitmapTarget sets the background again from the delivered bitmap.
            drawable = new ImageDrawable(
                    imageLoader.loadCutImage(imgId, new BackgroundBitmapTarget(logoView)));
        } else {
            drawable = defaultDrawable;
        }
        if (drawable != null) {
            logoView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Callback that paints a delivered bitmap as a view's background, and does nothing when either
     * the view or the bitmap is null.
     */
    public class BackgroundBitmapTarget implements selnotia.image.ImageCallback {
        View backgroundView = null;

        public BackgroundBitmapTarget(View view) {
            backgroundView = view;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            do {
                if (backgroundView == null || bitmap == null) {
                    break;
                }

                backgroundView.setBackgroundDrawable(new ImageDrawable(bitmap));
            } while (false);
        }
    }

}
