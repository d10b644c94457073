/*
 * Shows a confirm/cancel dialog that previews one audio portal through an AudioPlayLayout. The
 * duration and sender label either come from the caller or are parsed from a PortalInfo's content.
 * The popup itself is handed to the play layout as the provider of portal info for sharing, and
 * the cancel button and key events go to listeners built with this popup.
 */
package selnotia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import selnotia.imgtext.CsKeyUtil;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.StringUtil;

public class AudioPreviewPopup implements CSShareLayout.PortalInfoProvider {
	public String logTag = "AudioPlayPopWin-TAG";
	String portalId = null;
	long durationSeconds = 0;
	String fromName = "";
	PortalInfo portalInfo = null;
	Context context = null;
	AudioPlayLayout playLayout = null;

	/**
	 * info must be non-null, and its content is parsed right away so durationSeconds and fromName
	 * are set before any preview.
	 */
	public AudioPreviewPopup(Context context, PortalInfo info) {
		this.context = context;
		portalId = info.id;
		portalInfo = info;

		parseFileInfo();
	}

	/**
	 * No parsing happens here: fromName stays empty and portalInfo stays null.
	 */
	public AudioPreviewPopup(Context context, String portalId, long durationSeconds) {
		this.context = context;
		this.portalId = portalId;
		this.durationSeconds = durationSeconds;
	}
	
	// content has the form "<seconds>:<from>" or just "<seconds>"
	void parseFileInfo(){
		String audioInfo = portalInfo.content;
		String durationStr = null;
		// indexOf > 0 needs at least one character before the colon, so "12:abc" gives duration
		// "12" and sender "abc", while ":abc" falls to the else branch as one whole duration
		// string.
		if(audioInfo != null && audioInfo.indexOf(":") > 0){
			int p = audioInfo.indexOf(':');
			durationStr = audioInfo.substring(0, p);
			fromName = audioInfo.substring(p + 1, audioInfo.length());

		} else {
			fromName = "";
			durationStr = audioInfo;
		}

		// When StringUtil.isNumeric rejects the string, as with ":abc", the duration is 0.
		durationSeconds = StringUtil.isNumeric(durationStr) ? Integer.parseInt(durationStr) : 0;
	}

	@Override
	public PortalInfo getPortalInfo() {
		// A fresh PortalInfo is returned only when CsKeyUtil.parsePortal accepts the sender text;
		// otherwise the result is null.
		PortalInfo ret = null;

		if (fromName != null) {
			PortalInfo tmp = new PortalInfo();
			if (CsKeyUtil.parsePortal(fromName, tmp)) {
				ret = tmp;
			}
		}

		return ret;
	}

	public void showPreview() {
		// The previous preview's player is reset before a new view and play layout replace it.
		if (playLayout != null)
			playLayout.resetPlayer();

		View playView = LayoutInflater.from(context).inflate(
				R.layout.cs_audio_preview, null);
		playLayout = (AudioPlayLayout) playView.findViewById(R.id.audio_play);
		TextView fromView = (TextView) playView.findViewById(R.id.from);
		fromView.setText(fromName);

		playLayout.setAudio(portalId, durationSeconds);
		playLayout.setShareFromCSListener(this);

		MessageDialog tipsWindow = MessageDialog.create(context);
		tipsWindow
				.setTitle(
						context.getString(R.string.prelisten_tips))
				.setBody(playView)
				.addButton("确定", 1,
						null)
				.addButton("取消", 4,
						new PreviewCancelClickListener(this))
				.setOnKeyListener(new AudioPreviewKeyListener(this));
		tipsWindow.show();
	}
}
