/*
 * Reads portal info on each call from the share listener currently set on the owner's layout, so a
 * listener swapped in later is picked up.
 */
package selnotia.widget;

import selnotia.imgtext.PortalInfo;

/**
 * 语音播放器分享时的传送门信息，取自播放器当前的分享提供者。
 */
class PortalShareProvider implements CSShareLayout.PortalInfoProvider {
	final ShareClickListener owner;

	PortalShareProvider(ShareClickListener owner) {
		this.owner = owner;
	}

	@Override
	public PortalInfo getPortalInfo() {
		return owner.layout.shareListener.getPortalInfo();
	}
}
