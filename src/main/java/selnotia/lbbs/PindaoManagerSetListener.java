package selnotia.lbbs;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.pindao.VisitorItem;

/**
 * Stores item as selectedMember before sending the set request through managerTask, along with the
 * visitor uid, udid and kindId.
 */
class PindaoManagerSetListener implements View.OnClickListener{
	final LbbsMainActivity activity;
	final VisitorItem item;
	PindaoManagerSetListener(LbbsMainActivity activity, VisitorItem item){
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void onClick(View v){
		activity.selectedMember = item;
		activity.managerTask.request(R.string.pindao_manager_set_url,
			 new Object[]{"uid",item.uid,
			 "phone_uid",activity.udid,
			 "kind_id",activity.kindId});
	}

}
