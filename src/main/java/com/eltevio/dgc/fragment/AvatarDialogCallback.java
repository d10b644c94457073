/*
 * Routes a choice from the avatar dialog. It passes the same CustomDialog on as the
 * DialogInterface to the camera or gallery listener.
 */
package com.eltevio.dgc.fragment;

import com.eltevio.dgc.widget.custom.CustomDialog;

/**
 * 换头像对话框的选择：拍照或从相册选
 */
class AvatarDialogCallback implements CustomDialog.DialogListener {
    final MeFragment me;
    final CustomDialog dialog;

    AvatarDialogCallback(MeFragment me, CustomDialog dialog) {
        this.me = me;
        this.dialog = dialog;
    }

    @Override
    public void onItemChosen(int which) {
        // The dialog is dismissed before either action starts, so it does not stay on screen
        // behind the camera or the picker.
        dialog.dismiss();
        // Only 0 picks the camera. Any other value, including an unexpected one, opens the
        // gallery.
        if (which == 0) {
            new TakePhotoClickListener(me).onClick(dialog, which);
        } else {
            new PickPhotoClickListener(me).onClick(dialog, which);
        }
    }
}
