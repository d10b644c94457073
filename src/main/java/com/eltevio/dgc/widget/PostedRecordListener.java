/*
 * Record listener for PostedWidgetGroup. It never blocks an upload, and on success it stores the
 * audio id and length in the group for the next message.
 */
package com.eltevio.dgc.widget;

import selnotia.widget.AudioRecordLayout;

/**
 * 输入区的录音：上传成功后记下语音 id 和时长，随下一条消息发出
 */
class PostedRecordListener implements AudioRecordLayout.RecordListener {
    final PostedWidgetGroup group;

    PostedRecordListener(PostedWidgetGroup group) {
        this.group = group;
    }

    @Override
    public boolean checkCanSend(boolean showMsg, String text, long recordTime, String filePath) {
        // 返回 true 会拦下上传
        return false;
    }

    @Override
    public void onSendResult(boolean ok, String msg, String audioId, long recordTime) {
        // A failed upload keeps the previous voiceId and voiceLength.
        if (ok) {
            group.voiceId = audioId;
            group.voiceLength = recordTime;
        }
    }

    @Override
    public void onRecordStart() {
    }
}
