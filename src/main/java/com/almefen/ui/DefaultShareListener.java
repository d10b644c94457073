/*
 * PortalInfoProvider whose getPortalInfo returns null on every call.
 */
package com.almefen.ui;

import selnotia.imgtext.PortalInfo;
import selnotia.widget.CSShareLayout;

/**
 * 不给门户信息，分享弹窗用默认的分享文字。
 */
class DefaultShareListener implements CSShareLayout.PortalInfoProvider {
	final AudioPlayLayout layout;

	DefaultShareListener(AudioPlayLayout layout) {
		this.layout = layout;
	}

	@Override
	public PortalInfo getPortalInfo() {
		return null;
	}
}
