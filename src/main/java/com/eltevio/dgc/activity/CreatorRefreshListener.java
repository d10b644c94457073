/*
 * Resets the create form: image id, both text fields and every status box.
 */
package com.eltevio.dgc.activity;

import android.view.View;

/**
 * 标题栏的刷新：清空表单重新填
 */
class CreatorRefreshListener implements View.OnClickListener {
    final CreatePindaoActivity activity;

    CreatorRefreshListener(CreatePindaoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Resets to "0" before loadLogo runs, so loadLogo sees the reset id.
        activity.imgId = "0";
        activity.nameEdit.setText("");
        activity.descEdit.setText("");
        for (int i = 0; i < activity.statusCheckBoxes.length; i++) {
            activity.statusCheckBoxes[i].setChecked(false);
        }
        // Called last, after all the fields are reset.
        activity.loadLogo();
    }
}
