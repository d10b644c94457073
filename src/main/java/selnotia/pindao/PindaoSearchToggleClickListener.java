package selnotia.pindao;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;

import java.util.ArrayList;

/**
 * Follow toggle for a search-result row. Same flow as PindaoToggleClickListener, but the broadcast
 * carries op=refresh.
 */
class PindaoSearchToggleClickListener implements View.OnClickListener {

	final DGCPindaoSearchActivity.JiaAdapter adapter;
	
	final int position;
	
	final DGCPindaoSearchActivity.JiaAdapter.JiaViewHolder callback;
	
	PindaoSearchToggleClickListener(
			DGCPindaoSearchActivity.JiaAdapter adapter,
			int position,
			DGCPindaoSearchActivity.JiaAdapter.JiaViewHolder callback
			)
	{
		this.adapter = adapter;
		this.position = position;
		this.callback = callback;
	}
	
	@Override
	public void onClick(View v) {
		
		PindaoListItem item = this.adapter.items.get(position);
		
		PindaoInfo2 pindao = this.adapter.items.get(position).pindaoInfo;
		
		// focusEnabled works as a busy flag here. It is true only while a toggle is running.
		if(adapter.focusEnabled) return;
		
		adapter.focusEnabled = true;
		
		boolean os = false;
		
		if(item.added){
			
			os = adapter.focus.removeItem(pindao);
			
			// A failed removal keeps the item followed, and a failed add keeps it unfollowed.
			item.added = ! os;
		}
		else{
			os = adapter.focus.addItem(pindao);
			
			item.added = os ? true : false ;
		}
			
		if(os){
			//在这里更新focus状态信息...
			adapter.notifyDataSetChanged();
			
			boolean sign = adapter.focus.updatePindaoList((ArrayList) null);
			
			Logger.debug(adapter.logTag, "force save pindaoList:"+sign+" list-size:"+adapter.focus.getPindaoList().size());
				
			// 发送广播消息,通知频道列表需要刷新.
			final String pindao_list_need_refresh_action = adapter.context.getResources().
					getString(R.string.pindao_list_need_refresh);
			
			Intent inte = new Intent(pindao_list_need_refresh_action);
			
			// Receivers of this action can read "op"; the followed-list toggle sends no such
			// extra.
			inte.putExtra("op", "refresh");
			
			adapter.context.sendBroadcast(inte);
			
		} else {
			Logger.debug(adapter.logTag, "op-failed!");
			Toast.makeText(adapter.context, "操作失败!", Toast.LENGTH_SHORT).show();
		}
		
		adapter.focusEnabled = false;
		
		// Runs on both paths so the holder shows the final followed state.
		adapter.bindFocus(callback, item.added);
	}

}
