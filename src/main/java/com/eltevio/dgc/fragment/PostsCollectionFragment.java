/*
 * Fragment that pages posts for one kind id into an XListView through a HotPostsAdapter.
 * onViewCreated sets up the adapter and listeners and loads page 0 with cache allowed; onRefresh
 * reloads page 0, and onLoadMore fetches the next page, both without cache. Every request goes
 * through one shared PostsCollectionCallback, reconfigured per call with a cache key built from
 * the same paging values, so page and the flags must be set before loadPosts sends.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.HotPostsAdapter;
import com.eltevio.dgc.entity.HttpCacheEntity;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.http.ResponseCallback;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;

/**
 * 帖子集合
 */
public class PostsCollectionFragment extends BaseFragment implements XListView.OnXListViewListener {
    private LinearLayout contentView;
    XListView listView;
    HotPostsAdapter adapter;
    boolean refreshing = true;
    /**
     * Null unless the arguments carry a non-empty tab_name; while null, loadPosts shows an error
     * instead of sending.
     */
    private String kindId;
    final int pageSize = 20;
    int page = 0;
    /**
     * One instance serves every request; configure and setCallback rebind it each time loadPosts
     * runs.
     */
    CachedRequest httpCallback = new PostsCollectionCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // kind_id is read only when tab_name is non-empty, so an id without a tab name is
            // ignored.
            if (!TextUtils.isEmpty(getArguments().getString("tab_name"))) {
                kindId = getArguments().getString("kind_id");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        contentView = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
        listView = (XListView) contentView.findViewById(R.id.posts_collection_lv);
        listView.setDataError("加载中...");
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new HotPostsAdapter(getHostContext());
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        page = 0;
        loadPosts(true, true);
        listView.setOnItemClickListener(new PostsItemClickListener(this));
    }

    /**
     * 获取帖子列表
     */
    private void loadPosts(boolean useCache, boolean refresh) {
        // With no kind id, pull-to-refresh is disabled, an error message is shown and no request
        // is sent.
        if (TextUtils.isEmpty(kindId)) {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(true);
            listView.setDataError("频道id存在问题，请联系管理人员");
            return;
        }
        refreshing = refresh;
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        // begin is page * pageSize, so page 2 requests posts from offset 40 with plen 20.
        params.addParams("id", kindId, "gps_lng", 0, "gps_lat", 0, "begin", page * pageSize, "plen", pageSize, "need_imgs", "yes", "need_flag", true, "need_whs", "yes");
        String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.new_bbs_posts2);
        // The cache key repeats the request values except the two gps fields, so each kind and
        // page gets its own cache entry.
        String key = HttpCacheEntity.buildHttpKey(url, "id", kindId, "begin", page * pageSize, "plen", pageSize, "need_imgs", "yes", "need_flag", true, "need_whs", "yes");
        // configure must come before send so the callback holds this request's key and flags when
        // the response arrives.
        httpCallback.configure(getActivity(), key, useCache, refresh);
        ResponseCallback responseCallback = httpClient.send(HttpRequest.HttpMethod.POST, url, params, httpCallback);
        httpCallback.setCallback(responseCallback);
    }


    @Override
    public void onRefresh() {
        page = 0;
        // Load-more is turned off while page 0 reloads.
        listView.setPullLoadEnable(false);
        loadPosts(false, true);
    }

    @Override
    public void onLoadMore() {
        // page rises before the request, so the first load-more after a refresh asks for page 1,
        // offset 20.
        page++;
        loadPosts(false, false);
    }
}
