package selnotia.lbbs;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.pindao.VisitorItem;

class ManagerDelClickListener implements View.OnClickListener {
	final LbbsMainMemsActivity activity;
	final VisitorItem manager;

	ManagerDelClickListener(LbbsMainMemsActivity activity, VisitorItem manager) {
		super();
		this.activity = activity;
		this.manager = manager;
	}

	@Override
    public void onClick(View v) {
        // selectedMember is set before the request so it names this manager when the reply
        // arrives. The request sends the manager uid, the device udid and the kind id.
        activity.selectedMember = manager;

        activity.managerRequester.request(R.string.pindao_manager_del_url
                , new Object[]{"uid", manager.uid,
                    "phone_uid", activity.udid,
                    "kind_id", activity.kindId});
    }
}
