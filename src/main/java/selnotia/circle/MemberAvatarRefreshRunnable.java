/*
 * Redraws the member list through notifyDataSetChanged whenever it runs.
 */
package selnotia.circle;

/**
 * 成员头像载入后重画成员列表。
 */
class MemberAvatarRefreshRunnable implements Runnable {
    final CircleUsersActivity activity;

    MemberAvatarRefreshRunnable(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skipped while userAdapter is still null.
        if (activity.userAdapter != null) activity.userAdapter.notifyDataSetChanged();
    }
}
