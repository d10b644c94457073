/*
 * Shows the user's followed channel list (PindaoInfo) and keeps it in two places: an HttpCacheDb
 * opened with the current udid, and a JSON string under "temp" with a "ver" counter in
 * SharedPreferences named by the udid. onViewCreated loads app settings, then fills the adapter
 * from the database. With no cached JSON it asks the server for the user's list. With cached JSON
 * it uploads that JSON and then requests the news numbers. EventBus "pin_dao_refresh" reloads
 * everything, and "pin_dao_upload" replaces and saves the list. A "com.msg" broadcast refreshes
 * the adapter and repeats the upload and news request. Public methods let other classes update,
 * remove or re-cache rows.
 */
package com.eltevio.dgc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.PindaoAdapter;
import com.eltevio.dgc.entity.CloudPinDaoInfo;
import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.db.HttpCacheDb;
import com.ixmerel.tools.exception.DatabaseException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest.HttpMethod;
import com.ixmerel.tools.util.Logger;
import com.ixmerel.tools.widget.listview.XListView;

import de.greenrobot.event.EventBus;
import selnotia.koudaits.R;

import java.util.List;

/**
 * 专题主页
 */
public class SectionFragment extends BaseFragment {

    private LinearLayout rootView;
    private XListView listView;

    PindaoAdapter adapter;
    HttpCacheDb dbManager;
    SharedPreferences prefs;

    boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        // Needs getActivity(); both registrations are undone in onDestroy.
        registerMessageReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_section, container, false);
        // The database is opened here so it exists before onViewCreated reads it in
        // loadPindaoList.
        initDb();
        // Creates the adapter, which loadSettings and loadPindaoList in onViewCreated use.
        initListView();
        return rootView;
    }

    private void initListView() {
        listView = (XListView) rootView.findViewById(R.id.section_list_view);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setEnableScroll(false);

        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_section_footer, null);
        View footerBtn = footer.findViewById(R.id.section_channel_footer_btn);
        listView.addFooterView(footer);

        // The footer button is passed to the adapter, which handles it.
        adapter = new PindaoAdapter(this, getActivity(), footerBtn);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new SectionScrollListener(this));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSettings();
        loadPindaoList();
    }

    private void initDb() {
        // Called again on "pin_dao_refresh", so the database is reopened with whatever udid is
        // current.
        dbManager = HttpCacheDb.getInstance(getHostContext(), AppPreferences.getInstance().getUdid());
    }

    private void loadSettings() {
        // firstLoad is true only while getOpenLife returns null.
        firstLoad = AppPreferences.getInstance().getOpenLife() == null ? true : false;
        setAdapterFlag(firstLoad);

        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("app_kind", getString(R.string.ibg_kind), "is_app", "yes");
        String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.get_app_settings_url);
        httpClient.send(HttpMethod.POST, url, params, new AppSettingsCallback(this));
    }

    void setAdapterFlag(boolean firstLoad){
        adapter.setFirstLoad(firstLoad);
    }

    private void loadPindaoList() {
        initPindaoList();
        // Must be set before requestUserPindaoList, uploadLocalPindaoList and
        // saveAndUploadPindaoList read it; the file name is the udid.
        prefs = getActivity().getSharedPreferences(AppPreferences.getInstance().getUdid(),
                Context.MODE_PRIVATE);
        try {
            Logger.debug("--------表："+"-------" + dbManager.tableExists(PindaoInfo.class));
            // With no table, ver is reset to 0 and temp cleared, so the next step requests the
            // full server list from version 0.
            if (!dbManager.tableExists(PindaoInfo.class)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ver", 0);
                editor.putString("temp", null);
                editor.commit();
            }
            // A database error is only logged, and the adapter keeps its previous rows.
            adapter.setData(dbManager.findAll(PindaoInfo.class));

        } catch (DatabaseException e) {
            e.printStackTrace();

        }
        // No cached JSON means nothing is waiting to upload, so the server copy is fetched;
        // otherwise local changes are sent first.
        if (prefs.getString("temp", null) == null) {
            // 用户关注
            requestUserPindaoList();
        } else {
            //先上传 后获取最新 的事务编号
            uploadLocalPindaoList();
            loadNewsPindaoList();
        }
    }

    private void initPindaoList() {
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("s_ibg_kind", getString(R.string.ibg_kind));
        String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.pindao_init_tj_url);
        httpClient.send(HttpMethod.POST, url, params, new NativePindaoCallback(this));
    }

    /**
     * 获取用户当前关注的资讯频道列表
     */
    private void requestUserPindaoList() {
        // 网络数据请求
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        String uid = AppPreferences.getInstance().getUdid();
        Logger.debug("request ver:" + prefs.getInt("ver", 0));
        // Sends the stored ver, which is 0 after a reset.
        params.addParams("uid", uid, "ver", prefs.getInt("ver", 0));
        String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.pindao_get_user_list_url);
        httpClient.send(HttpMethod.POST, url, params, new CloudPinDaoCallback(this));
    }

    /**
     * 获取用户关注专题的新事务的编号
     */
    final void loadNewsPindaoList() {
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("uid", AppPreferences.getInstance().getUdid());
        String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.pindao_news_user_pindaolist2_url);
        httpClient.send(HttpMethod.POST, url, params, new SectionNewsCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(messageReceiver);
    }

    /**
     * EventBus event 接收
     */
    public void onEventMainThread(PindaoListEvent event) {
        if (event.action.equals("pin_dao_refresh")) {
            Logger.debug("-refresh pindao" + event.action);
            initDb();
            // Reopens the database and repeats the whole load.
            loadPindaoList();
        } else if (event.action.equals("pin_dao_upload")) {
            Logger.debug(event.getList().size() + "upload");
            // The adapter shows the new list before it is saved.
            adapter.setData(event.getList());
            saveAndUploadPindaoList(event.getList());
        }
    }

    /**
     * 更新数据库
     */
    public void updatePindao(PindaoInfo pindao) {
        try {
            Logger.debug("update db--:" + "----");

            // Only these columns are written; other fields of pindao are left unchanged in the
            // row.
            dbManager.update(pindao, "kind", "img_id", "desc", "user_num",
                    "post_num", "cur_post_num", "title", "can_post");
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    public void cachePindaoList() {
        try {
            Logger.debug("频道信息更新成功 缓存到sp,随时上传");
            // Re-reads every row and saves it back, refreshing the JSON that the next broadcast
            // uploads.
            saveAndUploadPindaoList(dbManager.findAll(PindaoInfo.class));
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    public void removePindao(PindaoInfo pindao) {
        try {
            dbManager.delete(pindao);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 频道数据保存到sp和sql
     */
    private void saveAndUploadPindaoList(List<PindaoInfo> list) {
        CloudPinDaoInfo cpdi = new CloudPinDaoInfo();
        cpdi.setIbg_udid(AppPreferences.getInstance().getUdid());
        // Any entry whose kind is not "huashuo_pd" gets its old kind as title and kind
        // "huashuo_pd", e.g. kind "sports" becomes title "sports". The caller's objects are
        // changed in place, so the database and the adapter see the same values. A null list skips
        // the loop.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (!list.get(i).getKind().equals("huashuo_pd")) {
                list.get(i).setTitle(list.get(i).getKind());
                list.get(i).setKind("huashuo_pd");
            }
        }
        cpdi.setList(list);
        String cacheString = new Gson().toJson(cpdi);
        // prefs is null until loadPindaoList has run; then no JSON is cached, but the database is
        // still saved.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("temp", cacheString);
            // Writes back the current ver unchanged.
            editor.putInt("ver", prefs.getInt("ver", 0));
            editor.commit();
            // 缓存PindaoInfo list 到本地
            Logger.debug("增删 本地缓存存储" + cacheString);
        }
        try {
            if (list != null) {
                Logger.debug("--------------------" + list.size());
            }
            dbManager.saveList(list);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传频道列表
     */
    private void uploadLocalPindaoList() {
        // Uploads only when JSON is cached; SaveFollowCallback receives the exact string sent.
        if (prefs != null && prefs.getString("temp", null) != null) {
            String uid = AppPreferences.getInstance().getUdid();
            String list = prefs.getString("temp", null);
            //后台保存数据
            HttpClient httpClient = new HttpClient();
            RequestParams params = new RequestParams();
            params.addParams("uid", uid, "list", list);
            String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.pindao_save_user_pindaolist_url);
            httpClient.send(HttpMethod.POST, url, params, new SaveFollowCallback(this, list));
        } else {
            Logger.info("-30s null save follow list:" + "--");
        }
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.msg")) {
                Logger.info("--SectionFragment 接收广播消息--");
                if (adapter != null) {
                    adapter.refresh();
                }
                // The requests below run only while the fragment is attached to an activity.
                if (isAdded()) {
                    uploadLocalPindaoList();
                    loadNewsPindaoList();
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
}
