package com.eltevio.dgc.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SuperLinkFragmentTest {
	/** A registered link opens its page with the signed-in user's token; an unknown one loads its own address. */
	@Test
	public void opensTheLinksPageWithTheUsersToken() throws Exception {
		StandInServer server = StandIn.server();
		String uid = Users.register("阿明");
		SuperLinkFragment link = show("http://links.example/super_link?link_id=1");
		// The fragment loads asynchronously, so the test polls the shadow's last loaded address
		// instead of reading it right after show returns.
		StandIn.waitFor("the page", () -> shadowOf(link.webView).getLastLoadedUrl() != null);
		// The token is read back from this uid's row in the server's link_tokens table, so the
		// expected address uses whatever token the server issued.
		JSONObject token = server.store.find("link_tokens", "uid", uid);
		assertEquals("http://links.example/super_link_page?link_id=1&oc_uid=" + uid + "&oc_token=" + token.getString("token")
				+ "&oc_app_kind=koudaits", shadowOf(link.webView).getLastLoadedUrl());

		// For link id 99 the expected address is the input address, unchanged.
		SuperLinkFragment gone = show("http://links.example/super_link?link_id=99");
		StandIn.waitFor("the fallback", () -> shadowOf(gone.webView).getLastLoadedUrl() != null);
		assertEquals("http://links.example/super_link?link_id=99", shadowOf(gone.webView).getLastLoadedUrl());
	}

	static SuperLinkFragment show(String url) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SuperLinkFragment f = SuperLinkFragment.newInstance(url);
		// executePendingTransactions runs the add at once, so webView is set when show returns;
		// without it the commit would still be queued.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		return f;
	}
}
