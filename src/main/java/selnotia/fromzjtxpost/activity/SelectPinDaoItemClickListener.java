/*
 * Applies a tapped channel to the posting screen: marks the row with the sure_addr_ico check,
 * stores the title under selectPindao in AppCache.pindaoParams, sets that screen's pindaoId and
 * pindaoText, then closes the picker with dialog_exit.
 */
package selnotia.fromzjtxpost.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import selnotia.fromzjtxpost.AppCache;
import selnotia.fromzjtxpost.adapter.PindaoAdapter;
import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

class SelectPinDaoItemClickListener implements AdapterView.OnItemClickListener {
    final SelectPinDaoActivity activity;
    SelectPinDaoItemClickListener(SelectPinDaoActivity a){activity=a;}
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        PindaoAdapter.PindaoViewHolder holder=(PindaoAdapter.PindaoViewHolder) arg1.getTag();
        PindaoInfo2 item=holder.pindao;
        Drawable drawable=activity.getResources().getDrawable(R.drawable.sure_addr_ico);
        holder.images.setBackgroundDrawable(drawable);
        // AppCache.currentPostedActivity must already refer to the posting screen; it is the only
        // route by which the choice reaches it, as no activity result is returned.
        final PostedNewActivity thisActivity=AppCache.currentPostedActivity;
        AppCache.pindaoParams.put("selectPindao", item.title);
        thisActivity.pindaoId=item.id;
        thisActivity.pindaoText.setText(item.title);
        activity.finish();
        activity.overridePendingTransition(0, R.anim.dialog_exit);
    }
}
