package selnotia.koudaits;

import android.view.View;

import selnotia.widget.MessageDialog;

/**
 * Show circle intro dialog
 */
class IntroDialogClickListener implements View.OnClickListener {
    final HuashuoShequnMainActivity activity;

    IntroDialogClickListener(HuashuoShequnMainActivity activity) {
        this.activity = activity;
    }
        @Override
        public void onClick(View v) {
            // Shows whatever descView holds now; adding it to "" turns the CharSequence into a
            // String.
            MessageDialog.create(activity).setTitle("社群简介").setMessage(""+activity.descView.getText()).show();
        }
    }
