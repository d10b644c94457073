/*
 * Click handler that opens LbbsPostViewActivity for one audio post, passing the post id, the
 * AudioInfo itself and an "audio_page" marker as extras.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import com.eltevio.dgc.entity.AudioInfo;

import selnotia.lbbs.LbbsPostViewActivity;

class AudioClickListener implements View.OnClickListener {
	final AudioPostAdapter adapter;
	final int position;

	AudioClickListener(AudioPostAdapter adapter,int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// The item is looked up when the click happens, so if the list was replaced after binding,
		// this index yields whatever item sits there now.
		AudioInfo audioInfo = this.adapter.audios.get(this.position);
        Intent intent = new Intent();
        intent.setClass(this.adapter.context, LbbsPostViewActivity.class);
        intent.putExtra("post_id", audioInfo.getPost_id());
        intent.putExtra("audioInfo", audioInfo);
        intent.putExtra("page", "audio_page");
        this.adapter.context.startActivity(intent);
	}
}
