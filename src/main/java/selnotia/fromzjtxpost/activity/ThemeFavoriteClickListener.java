package selnotia.fromzjtxpost.activity;

import android.content.Intent;
import android.view.View;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

/**
 * Toggles following of the current channel and persists the change.
 */
class ThemeFavoriteClickListener implements android.view.View.OnClickListener {
    final ThemeActivity activity;
    ThemeFavoriteClickListener(ThemeActivity a){
        activity=a;
    }
    @Override
    public void onClick(View v) {
        boolean succ=false;
        PindaoInfo2 pindao=new PindaoInfo2();
        // The entry is keyed by kindId plus the "huashuo_pd" funcId, which must match the lookup
        // below.
        pindao.id=activity.kindId;
        pindao.imgId=activity.postInfo.kindImgId;
        pindao.kind="huashuo_pd";
        pindao.title=activity.kind;
        // The state is re-read from the store on every click, so a stale isFollowed cannot cause a
        // double add or remove.
        if(activity.followStore.indexOfItem(activity.kindId,"huashuo_pd") >= 0){
            activity.isFollowed = true;
        }
        else {
            activity.isFollowed = false;
        }

        if(!activity.isFollowed){
            succ = activity.followStore.addItem(pindao);
        }
        else{
            succ = activity.followStore.removeItem(pindao);
        }
        if(succ){
            activity.followStore.updatePindaoList(null);
        }

        // When add or remove fails, nothing changes: no flip, no save, no broadcast, and no button
        // update.
        if(succ){
            activity.isFollowed = !activity.isFollowed;
            activity.followStore.saveUserList();

            String msg=activity.getApplicationContext().getResources().getString(R.string.pindao_list_need_refresh);
            // The broadcast action string comes from resources, and receivers check op=refresh.
            Intent intent=new Intent(msg);
            intent.putExtra("op", "refresh");
            activity.sendBroadcast(intent);

            activity.updateFollowButton(activity.isFollowed);
        }
    }
}
