/*
 * Builds the chat input area entirely in code as three stacked rows: the text field with the send
 * button, the recorder with the camera and album buttons and the image count, then the thumbnail
 * strip. Callers fill localImages and uploadedImages and then call refreshImageList. init wires
 * the recorder to PostedRecordListener, and clear resets everything after sending.
 */
package com.eltevio.dgc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import selnotia.log.BitmapUtil;
import selnotia.widget.AudioRecordLayout;

/**
 * 聊天输入区：文字框和发送键，录语音，拍照、相册按钮，已选图片的数目和缩略图。
 * localImages 为本地图片（路径到路径），uploadedImages 为已上传的（路径到图片 id），
 * 录好并上传的语音在 voiceId/voiceLength。
 */
public class PostedWidgetGroup extends LinearLayout {
    public EditText inputEdit;
    public Button sendButton;
    public Button cameraButton;
    public Button albumButton;
    /**
     * The same view as imageCountText; it stays hidden until a caller shows it.
     */
    public View imageCountLayout;
    public TextView imageCountText;
    /**
     * LinkedHashMap keeps insertion order, so thumbnails appear in the order the images were
     * added.
     */
    public Map<String, String> localImages = new LinkedHashMap<String, String>();
    public Map<String, String> uploadedImages = new LinkedHashMap<String, String>();
    /**
     * "0" together with a length of 0 means no voice is attached; clear restores these values.
     */
    public String voiceId = "0";
    public long voiceLength = 0L;
    AudioRecordLayout recordLayout;
    LinearLayout imageList;

    public PostedWidgetGroup(Context context) {
        this(context, null);
    }

    public PostedWidgetGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputEdit = new EditText(context);
        inputEdit.setHint("说点什么...");
        // Width 0 with weight 1 lets the text field take whatever width the send button leaves.
        inputRow.addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        inputRow.addView(sendButton);
        addView(inputRow);

        LinearLayout toolRow = new LinearLayout(context);
        toolRow.setGravity(Gravity.CENTER_VERTICAL);
        recordLayout = new AudioRecordLayout(context);
        toolRow.addView(recordLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cameraButton = new Button(context);
        cameraButton.setText("拍照");
        toolRow.addView(cameraButton);
        albumButton = new Button(context);
        albumButton.setText("相册");
        toolRow.addView(albumButton);
        imageCountText = new TextView(context);
        imageCountText.setText("0");
        imageCountLayout = imageCountText;
        imageCountLayout.setVisibility(GONE);
        toolRow.addView(imageCountText);
        addView(toolRow);

        imageList = new LinearLayout(context);
        addView(imageList);
    }

    /** 语音按 uid 和 scope 存，uploadUrl 为 null 时用默认的语音上传地址 */
    public void init(String uid, String scope, String uploadUrl) {
        // Must run before recording, since the listener that stores voiceId is attached here.
        recordLayout.setRecordParams(uid, scope, uploadUrl);
        recordLayout.setListener(new PostedRecordListener(this));
    }

    /** 按 localImages 重画缩略图 */
    public void refreshImageList() {
        imageList.removeAllViews();
        // 60 dp squares, for example 120 px at density 2.0, with each image cropped to fill.
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        for (String path : localImages.keySet()) {
            ImageView iv = new ImageView(getContext());
            Bitmap bmp = BitmapUtil.loadBitmap(path, size, size, BitmapUtil.ScaleMode.CROP);
            // An unreadable image still gets an empty slot, so the strip keeps exactly one slot
            // per entry.
            if (bmp != null) {
                iv.setImageBitmap(bmp);
            }
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            imageList.addView(iv, lp);
        }
    }

    /** 发送后清空文字、图片和语音 */
    public void clear() {
        inputEdit.setText("");
        localImages.clear();
        uploadedImages.clear();
        voiceId = "0";
        voiceLength = 0L;
        imageCountLayout.setVisibility(GONE);
        imageCountText.setText("0");
        // Empties the thumbnail strip, because localImages is now empty.
        refreshImageList();
    }
}
