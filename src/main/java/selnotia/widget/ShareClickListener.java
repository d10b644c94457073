package selnotia.widget;

import android.content.Context;
import android.view.View;

import selnotia.koudaits.R;

/**
 * Opens the share popup for the audio of an {@link AudioPlayLayout}.
 */
class ShareClickListener implements View.OnClickListener {

	/** The layout. */
	final AudioPlayLayout layout;
	
	/** The context. */
	final Context context;
 
	/**
	 * Instantiates a new share click listener.
	 * 
	 * @param layout
	 *            the layout
	 * @param context
	 *            the context
	 */
	ShareClickListener(AudioPlayLayout layout, Context context) {
		this.layout = layout;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until the layout has a shareListener. The popup uses the layout's
		// context and the strings come from the stored context.
		if (layout.shareListener != null) {
			CSShareLayout.showSharePopup(layout.getContext(), new PortalShareProvider(this), context.getResources().getString(R.string.cs_share_audio_title), context.getResources().getString(R.string.cs_share_audio_msg));
		}
	}

}
