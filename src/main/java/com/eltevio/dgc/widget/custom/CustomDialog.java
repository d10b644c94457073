/*
 * Builds a two-row choice dialog (take photo, pick from album) and shows it at once. A tap goes
 * through DialogItemClickListener to the DialogListener as position 0 or 1.
 */
package com.eltevio.dgc.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 换头像的选择框（拍照 / 从相册选择），建好即显示；选中项交给 DialogListener。
 */
public class CustomDialog extends Dialog {

    public interface DialogListener {
        void onItemChosen(int which);
    }

    /**
     * The constructor already shows the dialog, so this stays null until setListener is called.
     * Taps made before then only dismiss the dialog.
     */
    DialogListener listener;

    public CustomDialog(Context context) {
        super(context);
        setTitle("上传头像");
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[] { "拍照", "从相册选择" }));
        list.setOnItemClickListener(new DialogItemClickListener(this));
        setContentView(list);
        show();
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
