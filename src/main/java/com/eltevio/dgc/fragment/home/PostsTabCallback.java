/*
 * Receives the responses of PostsTabFragment's post requests and updates that fragment's list,
 * adapter, page and isRefresh fields directly. A refresh response replaces the adapter data and
 * clears isRefresh; any other response appends. The adapter is expected to be a PostsAdapter or a
 * HotPostsAdapter, and each branch calls that adapter's own setData or appendData. The size of
 * each page decides whether load-more stays enabled, and a failed load-more steps the page counter
 * back.
 */
package com.eltevio.dgc.fragment.home;

import com.google.gson.Gson;
import com.eltevio.dgc.adapter.HotPostsAdapter;
import com.eltevio.dgc.adapter.PostsAdapter;
import com.eltevio.dgc.entity.api.PostsCollectionApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;

class PostsTabCallback extends CachedRequest<String> {
    /**
     * Each callback serves the fragment instance passed to the constructor and changes its
     * package-private fields.
     */
    final PostsTabFragment fragment;

    PostsTabCallback(PostsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(HttpResponse2<String> response) {
        super.onSuccess(response);
        Gson gson = new Gson();
        PostsCollectionApi postsCollectionApi = gson.fromJson(response.result, PostsCollectionApi.class);

        if (postsCollectionApi.isRet()) {
            if (fragment.isRefresh) {
                fragment.listView.stopRefresh();
                // Clearing the flag after the refresh response makes later responses append,
                // because onLoadMore in the fragment does not change isRefresh.
                fragment.isRefresh = false;
                // In the refresh branch, any adapter that is not a PostsAdapter is cast to
                // HotPostsAdapter; the append branch tests both types.
                if (fragment.adapter instanceof PostsAdapter) {
                    ((PostsAdapter) fragment.adapter).setData(postsCollectionApi.getList());
                } else
                    ((HotPostsAdapter) fragment.adapter).setData(postsCollectionApi.getList(),postsCollectionApi.getAct_flag());
            } else {
                fragment.listView.stopLoadMore();
                if (fragment.adapter instanceof PostsAdapter) {
                    ((PostsAdapter) fragment.adapter).appendData(postsCollectionApi.getList());
                } else if (fragment.adapter instanceof HotPostsAdapter) {
                    ((HotPostsAdapter) fragment.adapter).appendData(postsCollectionApi.getList(),postsCollectionApi.getAct_flag());
                }
            }

            // A page shorter than pageSize shows the no-more-data footer.
            if (postsCollectionApi.getList().size() < fragment.pageSize) {
                fragment.listView.setPullLoadEnable(false);
                fragment.listView.showNoMoreData();
            } else {
                fragment.listView.setPullLoadEnable(true);
            }
        }else{
            // A response with ret false stops the refresh indicator but leaves load-more enabled,
            // and shows the message; a null message is shown as the text "null".
            fragment.listView.stopRefreshOnError();
            fragment.listView.setPullLoadEnable(true);
            fragment.listView.setDataError("" + postsCollectionApi.getMsg());
        }
    }

    @Override
    public void onFailure(RequestError error, String data) {
        super.onFailure(error, data);
        // Both indicators are stopped whichever request failed. The page is stepped back only for
        // a load-more, so a failed request for page 3 sets page to 2 and the next load-more asks
        // for page 3 again.
        fragment.listView.stopRefreshOnError();
        fragment.listView.stopLoadMore();
        if (!fragment.isRefresh) {
            fragment.page -= 1;
        }
    }
}
