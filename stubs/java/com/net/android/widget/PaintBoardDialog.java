// Stands in for PaintBoardDialog of the com.net.android widget library: a dialog holding a
// PaintBoardLayout with 清除 and 发送; 发送 uploads the drawing to the app's image service
// (comm_up_img_url, as the app's other image uploads) and gives the listener the image id.
package com.net.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

public class PaintBoardDialog extends Dialog implements View.OnClickListener {

    private final PaintBoardLayout board;
    private final Button clearButton;
    private final Button sendButton;
    private PaintBoardLayout.PaintBoardListener listener;

    public static PaintBoardDialog create(Context context) {
        return new PaintBoardDialog(context);
    }

    PaintBoardDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        board = new PaintBoardLayout(context);
        int height = (int) (300 * context.getResources().getDisplayMetrics().density);
        root.addView(board, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        LinearLayout bar = new LinearLayout(context);
        clearButton = new Button(context);
        clearButton.setText("清除");
        sendButton = new Button(context);
        sendButton.setText("发送");
        for (Button b : new Button[] { clearButton, sendButton }) {
            b.setOnClickListener(this);
            bar.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(PaintBoardLayout.PaintBoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == clearButton) {
            board.clear();
            return;
        }
        Bitmap bmp = board.getBitmap();
        if (bmp == null)
            return;
        File file = new File(getContext().getCacheDir(), "paint_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            onUploaded(null);
            return;
        }
        sendButton.setEnabled(false);
        new PaintUploadTask(this).execute(file);
    }

    /** ret is the service's answer ({ret, img_id, msg}), null when the upload failed. */
    void onUploaded(JSONObject ret) {
        sendButton.setEnabled(true);
        if (ret != null && ret.optBoolean("ret")) {
            if (listener != null)
                listener.onPaintResult(true, ret.optString("img_id"));
            dismiss();
        } else {
            Toast.makeText(getContext(), "涂鸦发送失败", Toast.LENGTH_SHORT).show();
            if (listener != null)
                listener.onPaintResult(false, ret == null ? "upload failed" : ret.optString("msg"));
        }
    }
}
