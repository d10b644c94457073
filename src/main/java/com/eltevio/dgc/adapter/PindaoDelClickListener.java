/*
 * Unfollows a channel. It first asks the section fragment to remove the channel, then posts a
 * "pin_dao_upload" event carrying a copy of the adapter's list without it. The adapter's own list
 * is left unchanged here.
 */
package com.eltevio.dgc.adapter;

import android.view.View;

import com.eltevio.dgc.entity.PindaoInfo;
import com.eltevio.dgc.entity.event.PindaoListEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 取消关注：从本地库删掉，剩下的列表交给专题页保存并上传
 */
class PindaoDelClickListener implements View.OnClickListener {
	final PindaoAdapter adapter;
	final PindaoInfo pindao;

	PindaoDelClickListener(PindaoAdapter adapter, PindaoInfo pindao) {
		this.adapter = adapter;
		this.pindao = pindao;
	}

	@Override
	public void onClick(View v) {
		adapter.section.removePindao(pindao);
		List<PindaoInfo> rest = new ArrayList<PindaoInfo>(adapter.pindaos);
		// remove(Object) drops only the first element equal to this channel.
		rest.remove(pindao);
		EventBus.getDefault().post(new PindaoListEvent("pin_dao_upload", rest));
	}
}
