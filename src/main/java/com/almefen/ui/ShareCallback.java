/*
 * Reads owner.layout.shareListener on every call, so a listener that is replaced later is still
 * the one asked.
 */
package com.almefen.ui;

import selnotia.imgtext.PortalInfo;
import selnotia.widget.CSShareLayout;

/**
 * 分享弹窗要门户信息时问播放控件的分享监听。
 */
class ShareCallback implements CSShareLayout.PortalInfoProvider {
	final ShareClickListener owner;

	ShareCallback(ShareClickListener owner) {
		this.owner = owner;
	}

	@Override
	public PortalInfo getPortalInfo() {
		return owner.layout.shareListener.getPortalInfo();
	}
}
