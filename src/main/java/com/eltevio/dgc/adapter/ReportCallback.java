/*
 * Handles replies for submitAction, which covers both favorites and reports. A true result is
 * silent and changes no state; a false result or a request failure shows the message in a short
 * toast.
 */
package com.eltevio.dgc.adapter;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.util.Logger;

class ReportCallback extends CachedRequest<String> {

	final HotPostsAdapter adapter;
	
	ReportCallback (HotPostsAdapter adapter){
		
		this.adapter = adapter;
	}
	
	@Override
	public void onSuccess(HttpResponse2<String> res) {

		super.onSuccess(res);
		
		ResultApi retValue = new Gson().fromJson(res.result, ResultApi.class);
		Logger.log(res.result);
		// Only the ret flag and msg of the parsed ResultApi are read.
		if ( !retValue.isRet() ){

			Toast.makeText(adapter.context, ""+retValue.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onFailure(RequestError error, String msg) {
		
		super.onFailure(error, msg);
		
		Toast.makeText(adapter.context, ""+msg, Toast.LENGTH_SHORT).show();
	}
}
