package selnotia.lbbs;

import android.view.View;

import selnotia.koudaits.R;
import selnotia.pindao.VisitorItem;

class ManagerDelClickListener implements View.OnClickListener {
	final SetPanel setPanel;
	final VisitorItem pindaoItem;

	ManagerDelClickListener(SetPanel panel, VisitorItem pindaoItem) {
		super();
		this.setPanel = panel;
		this.pindaoItem = pindaoItem;
	}

	@Override
    public void onClick(View v) {
        // selectedPindao is set before the request so it names this manager when the reply
        // arrives. The request sends the manager uid, the device udid and the kind id.
        setPanel.activity.selectedPindao = pindaoItem;

        setPanel.activity.settingsManager.request(R.string.pindao_manager_del_url
                , new Object[]{"uid", pindaoItem.uid,
                    "phone_uid", setPanel.activity.udid,
                    "kind_id", setPanel.activity.kindId});
    }
}
