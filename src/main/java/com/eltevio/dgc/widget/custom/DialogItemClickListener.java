/*
 * Forwards the tapped row's position to the dialog's listener, or dismisses the dialog when no
 * listener is set.
 */
package com.eltevio.dgc.widget.custom;

import android.view.View;
import android.widget.AdapterView;

/**
 * 选择框里点了一项
 */
class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final CustomDialog dialog;

    DialogItemClickListener(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialog.listener != null) {
            // With a listener set, the dialog stays open, and closing it is up to the listener.
            dialog.listener.onItemChosen(position);
        } else {
            dialog.dismiss();
        }
    }
}
