/*
 * A click on the logo view asks CircleInfoActivity to show its dialog for choosing an image
 * source.
 */
package selnotia.circle;

import android.view.View;

/**
 * 点通讯录图标：选择新图标的来源（相册/拍照）。
 */
class LogoClickListener implements View.OnClickListener {
    final CircleInfoActivity activity;

    LogoClickListener(CircleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showImageSourceDialog();
    }
}
