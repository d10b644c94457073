/*
 * Opens LbbsUserHomeActivity for an applicant listed in CircleCheckUserActivity, passing the
 * member's uid, name and txId as the uid, name and tx_id extras.
 */
package selnotia.circle;

import android.content.Intent;
import android.view.View;

import selnotia.adapter.CircleMember;
import selnotia.lbbs.LbbsUserHomeActivity;

/**
 * 申请人的名字：打开他的个人主页。
 */
class ApplicantNameClickListener implements View.OnClickListener {
    final CircleCheckUserActivity activity;
    final CircleMember member;

    ApplicantNameClickListener(CircleCheckUserActivity activity, CircleMember member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, LbbsUserHomeActivity.class);
        i.putExtra("uid", member.uid);
        i.putExtra("name", member.name);
        i.putExtra("tx_id", member.txId);
        // The review screen is not finished, so Back returns to the applicant list.
        activity.startActivity(i);
    }
}
