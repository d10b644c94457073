/*
 * Shows a paged list of audio posts in two columns, loaded by POST requests that carry the
 * "ibg_kind" string plus an index and size computed from the current page. The root view is
 * inflated once and reused on later view creations, so the list and its adapters survive the
 * fragment's view being rebuilt. Pull-to-refresh and load-more callbacks from the list change the
 * page counter and call loadAudios again. Each response goes to an AudiosCallback built with this
 * fragment, which can see the package-private list, page and flag fields.
 */
package com.eltevio.dgc.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.AudioPostAdapter;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.adapter.ColumnListAdapter;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;

public class AudiosFragment extends BaseFragment implements XListView.OnXListViewListener{
    XListView listView;
    AudioPostAdapter audioAdapter;
    private ColumnListAdapter adapter;
    private LinearLayout rootView;
    /**
     * The request index is page * pageSize, so page 0 asks from index 0 and page 2 from index 20.
     */
    final int pageSize = 10;
    int page = 0;
    /**
     * Set to true by onRefresh; nothing in this class sets it back to false.
     */
    boolean isRefresh = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and initViews run only on the first call, so the first request is sent once
        // per fragment instance, not once per view creation.
        if (rootView == null) {
            rootView = (LinearLayout) inflater.inflate(R.layout.posts_collection,container,false);
            initViews();
        }
        // A view can have only one parent, so a reused rootView still attached to an old container
        // is detached before it is returned to be added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.posts_collection_lv);
        listView.setPullLoadEnable(true);
        listView.setDataError("加载中...");
        audioAdapter = new AudioPostAdapter(getHostContext());
        adapter = new ColumnListAdapter(getActivity(),audioAdapter,2,0);
        listView.setAdapter(adapter);
        // The first page is requested with page still 0, before the refresh and load-more listener
        // is attached.
        loadAudios();
        listView.setXListViewListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadAudios() {
        String ibgKind = getHostContext().getString(R.string.ibg_kind);
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        // Example: after two load-more calls page is 2, so the request sends index 20 and size 10.
        params.addParams("ibg_kind",ibgKind,"index",page * pageSize,"size",pageSize);
        String url = ImageUrlBuilder.buildUrl(getHostContext(),R.string.get_hots_audios_url);
        httpClient.send(HttpRequest.HttpMethod.POST,url,params,new AudiosCallback(this));
    }

    @Override
    public void onRefresh() {
        // Restarting at page 0 and disabling pull-load keeps a load-more from being started while
        // the first page is being fetched again.
        page = 0;
        isRefresh = true;
        listView.setPullLoadEnable(false);
        loadAudios();
    }

    @Override
    public void onLoadMore() {
        // Only the page counter changes here; isRefresh keeps whatever value it already has.
        page += 1;
        loadAudios();
    }
}
