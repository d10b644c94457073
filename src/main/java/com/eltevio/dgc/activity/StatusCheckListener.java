/*
 * Mirrors one status check box into statusChecked at the index given at construction; that index
 * must lie within the array.
 */
package com.eltevio.dgc.activity;

import android.widget.CompoundButton;

/**
 * 记下第 index 个状态选项是否勾上
 */
class StatusCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CreatePindaoActivity activity;
    final int index;

    StatusCheckListener(CreatePindaoActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.statusChecked[index] = isChecked;
    }
}
