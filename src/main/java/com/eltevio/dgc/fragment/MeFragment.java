/*
 * Shows the user profile screen (nickname, UID, account, avatar) from AppPreferences and lets the
 * user replace the avatar. onCreate registers with EventBus and for a "com.msg" broadcast, and
 * onDestroy undoes both. onCreateView inflates the layout and fills the views, and onViewCreated
 * attaches click listeners defined in separate classes. For a new avatar, onActivityResult turns a
 * camera or gallery result into a file path. uploadHeadImage shrinks large files, copies the image
 * to a fixed file and posts it. Network replies go to callback classes that hold this fragment.
 * Login events refresh the screen, and the broadcast shows or hides the new-version icon.
 */
package com.eltevio.dgc.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.MainApplication;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.almefen.ui.StorageHelper;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.widget.custom.CustomDialog;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest.HttpMethod;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.util.Logger;

import de.greenrobot.event.EventBus;
import selnotia.koudaits.R;
import selnotia.log.FileHelper;
import selnotia.store.PrefStore;
import selnotia.widget.ImageUploadLayout;
import selnotia.widget.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户个人信息界面
 */
public class MeFragment extends BaseFragment {
    private TextView nickView;
    private TextView uidView;
    private TextView phoneView;
    private Button logoutButton;
    private ImageView headImage;

    private RelativeLayout infoLayout, personalLayout, cardLayout, historyLayout, aboutLayout;
    private RelativeLayout setLayout;

    private String headImageId;
    private String account;

    String uid;
    String nickName;

    private LinearLayout rootView;

    protected PrefStore prefStore = null;
    MessageDialog dialog = null;

    public static final String PHOTO_DIR = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera";

    ImageUploadLayout uploadLayout = null;

    String imagePath = null;

    String cameraFileName;

    private ImageView newAppImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Needs getActivity(), which is non-null by onCreate; the receiver is removed in
        // onDestroy.
        registerMessageReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before initViews, which looks up every view on rootView.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_me_new, container, false);
        rootView.setOnClickListener(new RootClickListener(this));
        prefStore = new PrefStore(getActivity());
        initViews();

        return rootView;
    }

    private void initViews() {
        headImage = (ImageView) rootView.findViewById(R.id.touxiang);
        nickView = (TextView) rootView.findViewById(R.id.me_nick);
        uidView = (TextView) rootView.findViewById(R.id.me_uid);
        phoneView = (TextView) rootView.findViewById(R.id.me_phone);
        logoutButton = (Button) rootView.findViewById(R.id.user_home_logout_btn);
        infoLayout = (RelativeLayout) rootView.findViewById(R.id.me_info);
        personalLayout = (RelativeLayout) rootView.findViewById(R.id.me_personal_btn);
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.me_card_btn);
        historyLayout = (RelativeLayout) rootView.findViewById(R.id.me_history_btn);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.me_about_btn);
        setLayout = (RelativeLayout) rootView.findViewById(R.id.me_set_btn);

        newAppImage = (ImageView) rootView.findViewById(R.id.new_app_img); // 新版本应用图标

        // Runs after all views are found, because it writes to them at once.
        refreshUserInfo(true);

        // Only a stored phone number triggers a server reload; the udid is sent as phone_uid.
        if (AppPreferences.getInstance().getPhoneNum() != null) {
            loadUserInfo(AppPreferences.getInstance().getUdid());
        }

        loadAppVersionInfo(); // 获取app最新版本信息
    }

    /**
     * 刷新界面显示数据
     */
    void refreshUserInfo(boolean refreshHeadImage) {
        nickName = AppPreferences.getInstance().getUserName();
        uid = AppPreferences.getInstance().getUdid();

        account = AppPreferences.getInstance().getPhoneNum();
        headImageId = AppPreferences.getInstance().getUserImgId();
        // 判断是否已经登陆成功
        if (nickName != null && nickName.length() > 0) {
            nickName = nickName == null ? "" : nickName;
            account = account == null ? "" : account;
            nickView.setText(nickName);
            uidView.setText("UID:" + uid);
            phoneView.setText("帐号:" + account);
            logoutButton.setText(getString(R.string.dgc_user_home_logout_tips));

            if (refreshHeadImage) {
                loadHeadImage(headImageId);
            }
        } else {
            AppPreferences.getInstance().getTempUdid();
            nickView.setText(getString(R.string.dgc_user_home_unlogin_title));
            phoneView.setText(getString(R.string.dgc_user_home_unlogin_tips));
            uidView.setText("");
            logoutButton.setText(getString(R.string.dgc_user_home_please_login));
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
        }
    }

    final void loadHeadImage(String headImageId) {
        // Null, empty and "0" all mean no avatar, so the default head image is shown.
        if (!TextUtils.isEmpty(headImageId) && !headImageId.equals("0")) {
            String photoUrl = ImageUrlBuilder.buildUrl(getHostContext(), R.string.comm_cut_img_url, headImageId);
            new ImageLoader(getHostContext()).display(headImage, photoUrl);
        } else {
            headImage.setImageDrawable(getResources().getDrawable(R.drawable.default_head));
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so the fields set in initViews are non-null here.
        logoutButton.setOnClickListener(new LogoutClickListener(this));
        infoLayout.setOnClickListener(new InfoClickListener(this));
        headImage.setOnClickListener(new HeadClickListener(this));
        personalLayout.setOnClickListener(new PersonalClickListener(this));
        cardLayout.setOnClickListener(new CardClickListener(this));
        historyLayout.setOnClickListener(new HistoryClickListener(this));
        aboutLayout.setOnClickListener(new AboutClickListener(this));
        aboutLayout.setOnLongClickListener(new AboutLongClickListener(this));
        setLayout.setOnClickListener(new MeSettingClickListener(this));
    }

    public void showDialog() {
        CustomDialog mCustomDialog = new CustomDialog(getActivity());
        // AvatarDialogCallback gets both the fragment and the dialog, so it can act on the user's
        // choice and reach the dialog.
        mCustomDialog.setListener(new AvatarDialogCallback(this, mCustomDialog));
    }

    void saveHeadImage(String headImgId) {
        // This local uid hides the field uid.
        String uid = AppPreferences.getInstance().getUdid();
        String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.user_save_tx_imgid_url);
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("uid", uid, "img_id", headImgId);
        // The callback keeps headImgId so it can use it when the reply arrives.
        httpClient.send(HttpMethod.POST, url, params, new SaveHeadCallback(this, headImgId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Each removal here matches a registration made in onCreate.
        getActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * EventBus calls this on the main thread, so it may update views directly; a null action is
     * checked before equals.
     */
    public void onEventMainThread(LoginStatusEvent event) {
        Logger.debug("-LoginStatusEvent" + event);
        refreshUserInfo(true);
        if (event.action != null && event.action.equals("register_event")) {
            Logger.debug("-LoginStatusEvent" + event.action);
            loadUserInfo(AppPreferences.getInstance().getUdid());
        }
    }

    void showAvatarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostContext());
        builder.setMessage("上传头像");
        builder.setTitle("提示");
        // onActivityResult treats request code 1 as camera and 2 as gallery.
        builder.setPositiveButton("选择图片", new PickPhotoClickListener(this));
        builder.setNeutralButton("拍照", new TakePhotoClickListener(this));
        builder.setNegativeButton("取消", new CancelClickListener(this));
        builder.create().show();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(String phone_uid) {
        HttpClient httpClient = new HttpClient();

        RequestParams params = new RequestParams();
        params.addParams("phone_uid", phone_uid, "all_info", "not");
        // Uses the application context, so building the URL does not depend on the fragment's
        // host.
        String url = ImageUrlBuilder.buildUrl(MainApplication.getAppContext(), R.string.get_user_info_url);
        httpClient.send(HttpMethod.POST, url, params, new UserInfoCallback(this, phone_uid));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) { // 拍照
                // cameraFileName must already hold the name of the camera's output file when this
                // result arrives.
                String path = PHOTO_DIR + "/" + cameraFileName;
                uploadHeadImage(path);
            } else if (requestCode == 2) {// 选择照片
                // Resolves the gallery Uri to a file path through the MediaStore DATA column;
                // photoPath stays null if the row or column is missing.
                Uri selectedImage = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getHostContext().getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                String photoPath = null;
                try {
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(filePathColumns[0]);
                        if (columnIndex >= 0) {
                            photoPath = c.getString(columnIndex);
                        }
                    }
                } finally {
                    // Closes the cursor even when reading it throws.
                    c.close();
                }
                uploadHeadImage(photoPath);
            }
        }
    }

    /***
     * 上传头像
     */
    private void uploadHeadImage(String photoPath) {
        // A null path, such as an unresolved gallery pick, uploads nothing.
        if (photoPath != null) {
            String uploadUrl = ImageUrlBuilder.buildUrl(getHostContext(), R.string.comm_up_img_url);
            File image = new File(photoPath);
            // Size in KB: a 307200-byte file gives 300.0 and is compressed, while 307199 bytes is
            // not.
            if (image != null && image.length() / 1024.0 >= 300) {
                image = compressImage(image);
            }

            String devImagePath = "149165_user.jpg";
            // Every upload reuses this one file in external storage, overwriting it; a failure to
            // create it is only logged.
            File devImage = new File(Environment.getExternalStorageDirectory().getPath(), devImagePath);
            try {
                if (!devImage.exists()) {
                    devImage.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                FileHelper.copyFile(image, devImage);
            } catch (IOException e) {
                e.printStackTrace();
                // If the copy fails, nothing is sent.
                return;
            }

            HttpClient httpClient = new HttpClient();
            RequestParams params = new RequestParams();

            params.addParams("file", devImage);
            // Falls back to a fixed literal uid when none is stored.
            String uid = AppPreferences.getInstance().getUdid() == null ? "150117" : AppPreferences.getInstance().getUdid();
            params.addParams("uid", uid);
            params.addParams("img_fmt", "jpg");
            httpClient.send(HttpMethod.POST, uploadUrl, params, new UploadHeadCallback(this));
        }
    }

    /**
     * Decodes the file and writes it as JPEG at quality 40 to "small_" + name in the app image
     * dir. Returns that file, or null when file is null or the output can't be opened or written. The bitmap
     * is recycled in every case.
     */
    public File compressImage(File file) {
        Bitmap bmp = null;
        try {
            if (file != null) {
                bmp = StorageHelper.decodeSampledBitmap(file.getPath());

                // This path matches the File built below, so the returned File names the file just
                // written.
                FileOutputStream fos = new FileOutputStream(new File(new StorageHelper(getHostContext()).ensureAppDirectory().getPath(),
                        "small_" + file.getName()));
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                } finally {
                    fos.close();
                }

                File compressFile = new File(new StorageHelper(getHostContext()).ensureAppDirectory(), "small_" + file.getName());
                Log.e("压缩文件：", "compressFile:" + compressFile);

                return compressFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
        }

        return null;
    }

    /**
     * Inner, non-static class, so it can read newAppImage and call the fragment's getString.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MessageReceiver", "MessageReceiver");
            if (intent.getAction().equals("com.msg")) {
                try {
                    // getString throws when the fragment is detached; the catch below absorbs that
                    // as well as a non-numeric version.
                    int appVersion = Integer.parseInt(getString(R.string.version)); //app当前版本
                    String new_appVersion = AppPreferences.getInstance().getNewAppVer(); // app新版本
                    Logger.info("MeFragment 接收应用版本：" + new_appVersion + "    应用版本：" + appVersion);

                    // Numeric comparison, e.g. stored "12" against current 11 shows the icon; a
                    // null, equal or lower value hides it.
                    if (new_appVersion != null && Integer.parseInt(new_appVersion) > appVersion) {
                        if (newAppImage != null) {
                            newAppImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (newAppImage != null) {
                            newAppImage.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by registerMessageReceiver and read in onDestroy to unregister.
     */
    public MessageReceiver messageReceiver;

    public void registerMessageReceiver() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.msg");
        getActivity().registerReceiver(messageReceiver, filter);
    }

    /**
     * 加载app最新版本信息
     */
    private void loadAppVersionInfo() {
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("phone_uid", AppPreferences.getInstance().getUdid(), "app_kind", getString(R.string.ibg_kind), "is_app_req", "yes");
        String url = ImageUrlBuilder.buildUrl(getActivity(), R.string.get_app_cb_info_url);
        // Sends the udid and the app kind; AppInfoCallback handles the reply.
        httpClient.send(HttpMethod.POST, url, params, new AppInfoCallback(this));
    }
}
