/*
 * On a channel tap, marks the row and records the channel title as the selected channel. It then
 * copies the channel id and title to the shared posting activity and closes the picker with the
 * exit animation.
 */
package com.almefen.ui;

import android.view.View;
import android.widget.AdapterView;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;

class SelectPinDaoItemClickListener implements AdapterView.OnItemClickListener {
  SelectPinDaoItemClickListener(SelectPinDaoActivity activity) { this.activity=activity; }
  final SelectPinDaoActivity activity;
  @Override
  public void onItemClick(AdapterView<?> parent, View v, 
      int position, long id) {
    
    // The row's tag must be a PindaoAdapter.ViewHolder, which carries both the tapped item and its
    // selection mark view.
    final PindaoAdapter.ViewHolder vh = (PindaoAdapter.ViewHolder) v.getTag();  
    
    PindaoInfo2 pd = vh.item;
    
    vh.selectedMark.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.sure_addr_ico));
    
    AppGlobal.selectState.put("selectPindao", pd.title );

    PostedActivity posted = AppGlobal.postedActivity;
    posted.kindId = pd.id;
    posted.kindView.setText(pd.title);
    
    activity.finish();
    activity.overridePendingTransition(0, R.anim.dialog_exit);
  }
}
