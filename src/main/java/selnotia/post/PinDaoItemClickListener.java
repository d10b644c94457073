/*
 * Records the tapped channel's id and title in SelectPinDaoActivity.extraMap, marks the tapped
 * row, and closes the picker with result code 88.
 */
package selnotia.post;

import android.view.View;
import android.widget.AdapterView;

import selnotia.koudaits.R;

class PinDaoItemClickListener implements AdapterView.OnItemClickListener {
	final SelectPinDaoActivity activity;
	
	PinDaoItemClickListener(SelectPinDaoActivity activity) {
		this.activity=activity;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The title stored here is what PinDaoAdapter2 compares against when it places the check
		// mark.
		SelectPinDaoActivity.extraMap.put(
				"selectPindaoId", activity.pinDaoItems.get(position).id);
		SelectPinDaoActivity.extraMap.put(
				"selectPindao", activity.pinDaoItems.get(position).title);		
		((PinDaoAdapter2.ViewHolder)view.getTag()).image.setBackgroundDrawable(
				activity.getResources().getDrawable(R.drawable.sure_addr_ico));
		activity.setResult(88);
		activity.finish();
		activity.overridePendingTransition(0, R.anim.dialog_exit);
	}	
}
