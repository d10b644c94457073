/*
 * View click listener that rejects an applicant by calling submitCheck with "2" for both the role
 * and the check argument, in the activity's current circle.
 */
package selnotia.circle;

import android.view.View;

import selnotia.adapter.CircleMember;

/**
 * “拒绝”：以 check 2 提交，不让他加入。
 */
class CheckRejectClickListener implements View.OnClickListener {
    final CircleCheckUserActivity activity;
    final CircleMember member;

    CheckRejectClickListener(CircleCheckUserActivity activity, CircleMember member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void onClick(View v) {
        activity.submitCheck(member.uid, activity.circleId, "2", "2");
    }
}
