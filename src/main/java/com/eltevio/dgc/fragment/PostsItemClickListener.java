/*
 * Maps a tapped list row to a post and opens LbbsPostViewActivity with that post's post_id.
 */
package com.eltevio.dgc.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import selnotia.lbbs.LbbsPostViewActivity;

/**
 * 点帖子打开帖子页（第 0 项是刷新头）
 */
class PostsItemClickListener implements AdapterView.OnItemClickListener {
    final PostsCollectionFragment fragment;

    PostsItemClickListener(PostsCollectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted first. With one header, position 3 becomes post 2 and
        // position 0 becomes -1.
        int index = position - fragment.listView.getHeaderViewsCount();
        // Negative indexes, such as the header, and indexes past the adapter's count, such as a
        // footer, are ignored.
        if (index >= 0 && index < fragment.adapter.getCount()) {
            Intent intent = new Intent(fragment.getActivity(), LbbsPostViewActivity.class);
            intent.putExtra("post_id", fragment.adapter.getItem(index).getPost_id());
            fragment.startActivity(intent);
        }
    }
}
