/*
 * Opens the community channel for a clicked view. It reads the RecommendInfo from the view's tag
 * and passes its id and kind to the channel screen as "kind_id" and "kind".
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.entity.RecommendInfo;

import selnotia.lbbs.DGCLbbsMainActivity;

/**
 * 点社区频道打开该频道（频道信息在被点视图的 tag 上）
 */
class ChannelClickListener implements View.OnClickListener {
	final ChannelAdapter adapter;

	ChannelClickListener(ChannelAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		RecommendInfo info = (RecommendInfo) v.getTag();
		// A view without a tag, or an info without an id, is ignored.
		if (info == null || info.getId() == null) {
			return;
		}
		Intent intent = new Intent(adapter.context, DGCLbbsMainActivity.class);
		intent.putExtra("kind_id", info.getId());
		intent.putExtra("kind", info.getKind());
		adapter.context.startActivity(intent);
	}
}
