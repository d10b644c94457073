/*
 * Fragment holding an XListView whose adapter is a ColumnListAdapter wrapping a PostsAdapter
 * created with the label "图片". Its view hierarchy is built once and reused on later onCreateView
 * calls, and pull-to-refresh is enabled on the list.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.PostsAdapter;
import com.ixmerel.tools.adapter.ColumnListAdapter;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;

public class ImageListFragment extends BaseFragment implements XListView.OnXListViewListener {
    private LinearLayout rootView;
    private XListView listView;
    private ColumnListAdapter adapter;
    private PostsAdapter imageAdapter;
    private boolean loaded=false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated and wired only on the first call; later calls return the same
        // instance.
        if (rootView == null) {
            rootView = (LinearLayout) inflater.inflate(R.layout.posts_collection, container, false);
            initViews();
        }
        // A reused root may still belong to the previous container, and a view can have only one
        // parent, so it is detached before being returned.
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

        imageAdapter=new PostsAdapter(getHostContext(),"图片");
        // ColumnListAdapter receives the activity, the wrapped PostsAdapter and the numbers 2 and
        // 10; it is the adapter the list view actually sees.
        adapter=new ColumnListAdapter(getActivity(),imageAdapter,2,10);
        listView.setAdapter(adapter);
        // This call comes after the first setDataError, so its message is the one last set on the
        // list.
        listView.setDataError("程序员拼命开发中...");
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh() {

    }

    int page=0;
    private final int pageSize=10;
    @Override
    public void onLoadMore() {

    }

}
