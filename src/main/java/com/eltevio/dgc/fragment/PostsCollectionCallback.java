/*
 * Applies one channel post page to the fragment's list from a raw string reply. Gson parses the
 * reply. On success, the fragment's refreshing flag decides whether the adapter's data is replaced
 * or extended, and the page size decides whether the footer shows that there is no more data. On
 * failure, page is rolled back after a failed load-more.
 */
package com.eltevio.dgc.fragment;

import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.google.gson.Gson;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

/**
 * 频道帖子一页的应答（也会从缓存来）：刷新时替换列表，否则接在后面
 */
class PostsCollectionCallback extends CachedRequest<String> {
    final PostsCollectionFragment fragment;

    PostsCollectionCallback(PostsCollectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        PostsCollectionApi api = new Gson().fromJson(response.body, PostsCollectionApi.class);
        // If ret is false, the list is put in its error state. ""+ turns a null msg into the text
        // "null".
        if (!api.isRet()) {
            fragment.listView.stopRefreshOnError();
            fragment.listView.setDataError("" + api.getMsg());
            return;
        }
        if (fragment.refreshing) {
            fragment.adapter.setData(api.getList(), api.getAct_flag());
            fragment.listView.stopRefresh();
        } else {
            fragment.adapter.appendData(api.getList(), api.getAct_flag());
            fragment.listView.stopLoadMore();
        }
        // 不满一页（pageSize 条）说明没有更多了
        fragment.listView.setPullLoadEnable(true);
        // For example, with pageSize 20, a page of 7 posts, or a missing list, shows the end of
        // the list.
        if (api.getList() == null || api.getList().size() < fragment.pageSize) {
            fragment.listView.showNoMoreData();
        }
    }

    @Override
    public void onFailure(RequestError error, String msg) {
        // Both stop calls run, because the callback does not track whether the request was a
        // refresh or a load-more.
        fragment.listView.stopRefreshOnError();
        fragment.listView.stopLoadMore();
        if (!fragment.refreshing) {
            // Only a failed load-more moves page back by one; a failed refresh leaves page as it
            // was.
            fragment.page -= 1;
        }
        fragment.listView.setDataError("" + msg);
    }
}
