/*
 * Handles the reply to a praise add or delete request. It keeps the flag, post id, row holder,
 * shown count and position captured when the request was sent. On a true result it flips the
 * cached praise mark and moves both the label and the post's praise_num by one; otherwise it shows
 * the server message or the failure message in a toast.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.ActFlag;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

class PraiseCallback extends CachedRequest<String> {

	final HotPostsAdapter adapter;
	final ActFlag flag;
	final String postId;
	final HotPostsAdapter.ViewHolder holder;
	final int goodCount;
	final int position;
	
	PraiseCallback (HotPostsAdapter adapter, ActFlag flag,String postId,final HotPostsAdapter.ViewHolder holder,int goodCount,int position){
		
		this.adapter = adapter;
		this.flag = flag;
		this.postId = postId;
		this.holder = holder;
		this.goodCount = goodCount;
		this.position = position;
	}
	
	@Override
	public void onSuccess(HttpResponse2<String> res) {

		super.onSuccess(res);
		
		ResultApi retValue = new Gson().fromJson(res.result, ResultApi.class);
		Logger.log(res.result);
		if ( retValue.isRet() ){
			
			// The branch follows the flag captured at send time, which also chose the URL.
			// Removing the entry drops the post's collect and report marks from the cache too; for
			// example, a count of 12 becomes 11.
			if ( flag != null && flag.isPraise() ){
			
				adapter.flagsByPostId.remove(postId);
				
				holder.goodCount.setText("赞"+(goodCount-1));
				
				// praise_num is stored back as text so the next getView shows the new count.
				adapter.posts.get(position).setPraise_num((goodCount-1)+"");
			}
			else{
				
				// Reuses a cached flag so its other marks stay, or makes a new one for this post;
				// for example, a count of 12 becomes 13.
				ActFlag newFlag = adapter.flagsByPostId.get(postId);
				
				if ( newFlag == null ){
					
					newFlag = new ActFlag();
					newFlag.setPost_id(postId);
				}
				
				newFlag.setPraise(true);
				adapter.flagsByPostId.put(postId, newFlag);
				
				holder.goodCount.setText("赞"+(goodCount+1));
				
				adapter.posts.get(position).setPraise_num((goodCount+1)+"");
			}
		}
		else{	
			Toast.makeText(adapter.context, ""+retValue.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onFailure(RequestError error, String msg) {
		
		super.onFailure(error, msg);
		
		Toast.makeText(adapter.context, ""+msg, Toast.LENGTH_SHORT).show();
	}
}
