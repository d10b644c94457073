/*
 * Toggles whether the channel in one row of a search-result list is followed, by adding or
 * removing its PindaoInfo2 in the adapter's focus store. A success redraws the list, saves the
 * store and broadcasts a refresh with op=refresh. A failure logs and shows a toast. In both cases
 * the pending flag is cleared and the row is rebound.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.ArrayList;

class PindaoSearchToggleClickListener implements View.OnClickListener {

	final DGCPindaoSearchActivity.JiaAdapter adapter;
	
	/**
	 * Fixed when the listener is made; each click reads adapter.items at this index.
	 */
	final int position;
	
	final DGCPindaoSearchActivity.JiaAdapter.JiaViewHolder holder;
	
	PindaoSearchToggleClickListener(
			DGCPindaoSearchActivity.JiaAdapter adapter,
			int position,
			DGCPindaoSearchActivity.JiaAdapter.JiaViewHolder holder
			)
	{
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}
	
	@Override
	public void onClick(View v) {
		
		PindaoListItem item = this.adapter.items.get(position);
		
		PindaoInfo2 pindao = this.adapter.items.get(position).pindaoInfo;
		
		// togglePending blocks a second toggle while one is running.
		if(adapter.togglePending) return;
		
		adapter.togglePending = true;
		
		boolean changed = false;
		
		if(item.added){
			
			changed = adapter.focus.removeItem(pindao);
			
			// added turns false only when the removal changed the store; a failed removal leaves
			// it true.
			item.added = ! changed;
		}
		else{
			changed = adapter.focus.addItem(pindao);
			
			// A failed add leaves the item marked as not added.
			item.added = changed ? true : false ;
		}
			
		if(changed){
			//在这里更新focus状态信息...
			adapter.notifyDataSetChanged();
			
			// The save result is only logged and changes neither item.added nor the broadcast.
			boolean saved = adapter.focus.updatePindaoList((ArrayList) null);
			
			Logger.debug(adapter.logTag, "force save pindaoList:"+saved+" list-size:"+adapter.focus.getPindaoList().size());
				
			// 发送广播消息,通知频道列表需要刷新.
			Intent intent = new Intent(adapter.context.getResources().
					getString(R.string.pindao_list_need_refresh));
			
			intent.putExtra("op", "refresh");
			
			adapter.context.sendBroadcast(intent);
			
		} else {
			Logger.debug(adapter.logTag, "op-failed!");
			Toast.makeText(adapter.context, "操作失败!", Toast.LENGTH_SHORT).show();
		}
		
		adapter.togglePending = false;
		
		// Runs after both outcomes, so the row's control matches item.added.
		adapter.bindFocus(holder, item.added);
	}

}
