/*
 * Shows one tab of posts, picked by the "tab_name" argument: "图片", "活动" or "最新回复". The tab name
 * chooses both the adapter and the endpoint, and each request pages with begin and plen and sends
 * the stored location and address from AppPreferences. Responses go to a PostsTabCallback, which
 * updates this fragment's listView, adapter, page and isRefresh fields. Any other tab name, or
 * none, leaves tabName null, so a HotPostsAdapter is used and no request is sent.
 */
package com.eltevio.dgc.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrlBuilder;
import selnotia.lbbs.LbbsPostViewActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.HotPostsAdapter;
import com.eltevio.dgc.adapter.PostsAdapter;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.util.prefs.AppPreferences;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;

/**
 *  帖子元素
 */
public class PostsTabFragment extends BaseFragment implements XListView.OnXListViewListener{
    XListView listView;
    BaseAdapter adapter;
    private String tabName;
    private LinearLayout rootView;
    /**
     * Requests use begin = page * pageSize, so page 3 starts at 60 with plen 20.
     */
    final int pageSize = 20;
    int page = 0;
    /**
     * Starts false, so the first response from initViews is appended to the empty adapter;
     * onRefresh sets it true and PostsTabCallback clears it again.
     */
    boolean isRefresh = false;

    public PostsTabFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the three known names are copied into the field; any other value leaves tabName
        // null.
        if (getArguments()!=null) {
            String tabName = getArguments().getString("tab_name");
            if (!TextUtils.isEmpty(tabName)) {
                if (tabName.equals("图片")) {
                    this.tabName = "图片";
                }else if (tabName.equals("活动")){
                    this.tabName = "活动";
                }else if (tabName.equals("最新回复")){
                    this.tabName = "最新回复";
                }
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and the first request sent only once per fragment instance; later
        // view creations reuse rootView.
        if (rootView == null) {
            rootView = (LinearLayout) inflater.inflate(R.layout.posts_collection,container,false);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.posts_collection_lv);
        listView.setPullRefreshEnable(true);
        listView.setDataError("加载中...");
        // "图片" and "活动" use PostsAdapter, and every other tab uses HotPostsAdapter.
        // PostsTabCallback depends on the adapter being one of these two.
        if ("图片".equals(tabName)) {
           // Both the "图片" and "活动" branches pass the tab name to PostsAdapter.
           adapter = new PostsAdapter(getHostContext(),tabName);
        }else if ("活动".equals(tabName)){
           adapter = new PostsAdapter(getHostContext(),tabName);
        }else{
            adapter = new HotPostsAdapter(getHostContext());
        }
        listView.setAdapter(adapter);
        // The first page is requested before the refresh and load-more listener is attached.
        loadPosts();
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the list's refresh header, so position 1 opens the first post.
                // PostsAdapter items are read from getList() and HotPostsAdapter items from
                // getItem().
                if (position - 1 >= 0) {
                    Intent intent = new Intent(getHostContext(),LbbsPostViewActivity.class);
                    if (adapter instanceof PostsAdapter) {
                        intent.putExtra("post_id", ((PostsAdapter) adapter).getList().get(position - 1).getPost_id());
                    }else if (adapter instanceof HotPostsAdapter) {
                        intent.putExtra("post_id",((HotPostsAdapter) adapter).getItem(position - 1).getPost_id());
                    }
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadPosts() {
        // Stays empty for "图片" and "最新回复".
        String flag = "";
        if (!TextUtils.isEmpty(tabName)) {
            int urlResId = 0;
            if (tabName.equals("图片")) {
                urlResId = R.string.new_posts_imgs;
                flag = "";
            }else if (tabName.equals("活动")){
                // The "flag" request value is "128" for "活动" and empty otherwise.
                flag = "128";
                urlResId = R.string.bbs_flag_posts_url;
            }else if (tabName.equals("最新回复")){
                urlResId = R.string.new_posts_action2;
            }

            // A urlResId of 0 means no endpoint matched, and no request is sent.
            if (urlResId != 0) {
                // ibg_kind is read through getActivity() here, whereas the URL is built with
                // getHostContext().
                String ibgKind = getActivity().getString(R.string.ibg_kind);
                HttpClient httpClient = new HttpClient();
                RequestParams params = new RequestParams();
                // "day" is fixed at 30, and paging uses begin and plen.
                params.addParams("app_kind", ibgKind,
                        "day", 30,
                        "flag", flag,
                        "gps_lng", AppPreferences.getInstance().getLongitude(),
                        "gps_lat", AppPreferences.getInstance().getLatitude(),
                        "begin", page * pageSize,
                        "plen", pageSize,
                        "need_imgs", "yes",
                        "addr", AppPreferences.getInstance().getAddress(),
                        "need_flag", true,
                        "need_whs", "yes");

                String url = ImageUrlBuilder.buildUrl(getHostContext(), urlResId);
                httpClient.send(HttpRequest.HttpMethod.POST, url, params, new PostsTabCallback(this));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Load-more stays disabled until PostsTabCallback sees whether the first page is full.
        page = 0;
        isRefresh = true;
        listView.setPullLoadEnable(false);
        loadPosts();;
    }

    @Override
    public void onLoadMore() {
        // isRefresh is left as it is; the callback cleared it after the last refresh, so this
        // response is appended.
        page += 1;
        loadPosts();
    }
}
