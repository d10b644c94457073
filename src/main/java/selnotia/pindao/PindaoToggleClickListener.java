/*
 * Toggles following of the channel in one list row by adding or removing its PindaoInfo2 in the
 * adapter's followStore, according to item.followed. A success redraws the list, saves the store
 * and broadcasts the refresh action. A failure logs and shows a toast. followPending is set while
 * the toggle runs and cleared afterwards. The row is then rebound to the final followed state.
 */
package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.ArrayList;

class PindaoToggleClickListener implements View.OnClickListener {
	
	final DGCPindaoJiaActivity.PindaoJiaAdapter adapter;
	
	final int position;
	
	final DGCPindaoJiaActivity.PindaoJiaAdapter.PindaoJiaViewHolder holder;
	
	PindaoToggleClickListener(
			DGCPindaoJiaActivity.PindaoJiaAdapter adapter,
			int position,
			DGCPindaoJiaActivity.PindaoJiaAdapter.PindaoJiaViewHolder holder)
	{
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		
		final PindaoItem item = adapter.items.get(position);
	
		final PindaoInfo2 pindao = adapter.items.get(position).info;
		
		// A click that arrives while another toggle is marked pending is dropped.
		if(adapter.followPending) return;
		
		adapter.followPending = true;
		
		// 从已关注频道列表中,删除该频道.
		boolean changed = false;
		if (item.followed) {
			changed = adapter.followStore.removeItem(pindao);
			
			// followed turns false only when the removal changed the store.
			item.followed = ! changed;
		}
		// 添加该频道到关注频道列表.
		else {
			changed = adapter.followStore.addItem(pindao);
			
			item.followed = changed ? true : false;
		}

		// 操作成功.
		if (changed) {
			
			adapter.notifyDataSetChanged();
			
			// A null list keeps the current list; updatePindaoList still saves it.
			boolean saved = adapter.followStore.updatePindaoList((ArrayList) null);
			
			// The save result is only logged and does not affect the broadcast.
			Logger.debug(adapter.TAG, "force save pindaoList:"+saved+" list-size:"+adapter.followStore.getPindaoList().size());
				
			// 发送广播消息,通知频道列表需要刷新.
			Intent intent = new Intent(adapter.context.getResources().
					getString(R.string.pindao_list_need_refresh));
			
			// The intent carries only the action read from resources, with no extras.
			adapter.context.sendBroadcast(intent);
		}
		// 操作失败
		else {
			Logger.debug(adapter.TAG, "op-failed!");

			Toast.makeText(adapter.context, "操作失败!", Toast.LENGTH_SHORT)
					.show();
		}

		adapter.followPending = false;

		// Called after both outcomes, so the row shows item.followed.
		adapter.updateFocusState(holder, item.followed);
	}
	
}
