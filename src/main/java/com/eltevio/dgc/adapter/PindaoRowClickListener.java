/*
 * On a row click, removes the channel's entry from the adapter's news map and redraws, so its
 * count disappears. It then opens the channel screen with the id as "kind_id" and the title as
 * "kind", using the kind name when the title is null.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.entity.PindaoInfo;

import selnotia.lbbs.DGCLbbsMainActivity;

/**
 * 打开关注的频道，它的新事务数随之清零
 */
class PindaoRowClickListener implements View.OnClickListener {
	final PindaoAdapter adapter;
	final PindaoInfo pindao;

	PindaoRowClickListener(PindaoAdapter adapter, PindaoInfo pindao) {
		this.adapter = adapter;
		this.pindao = pindao;
	}

	@Override
	public void onClick(View v) {
		adapter.news.remove(pindao.getId());
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(adapter.activity, DGCLbbsMainActivity.class);
		intent.putExtra("kind_id", pindao.getId());
		intent.putExtra("kind", pindao.getTitle() != null ? pindao.getTitle() : pindao.getKind());
		adapter.activity.startActivity(intent);
	}
}
