/*
 * Checks the unread-count path from the main screen through AppNotficationBindService to
 * broadcasts. One unread message is seeded in the server's msgs table, the main screen starts the
 * service, and the test creates that service itself from the captured intent. It then waits for
 * the com.msg broadcast and checks the stored count, the broadcast's payload, and that each
 * broadcast was sent exactly once.
 */
package com.eltevio.dgc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.entity.api.AppNotficationApi;
import com.eltevio.dgc.util.prefs.AppPreferences;

import selnotia.testing.StandIn;
import selnotia.testing.Users;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppNotficationBindServiceTest {
	/**
	 * Returns the broadcasts recorded so far that have the given action, in the order they were
	 * sent.
	 */
	static List<Intent> sent(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
	}

	/** The main screen binds the service; its poll stores the unread counts and the receiver hands them to the screens once. */
	@Test
	public void pollTellsTheScreensTheUnreadCounts() throws Exception {
		StandInServer server = StandIn.server();
		Application app = RuntimeEnvironment.getApplication();
		String b = Users.register("老朋友");
		String a = Users.register("阿甲");
		// The row goes straight into msgs with readed false, from the first registered user to the
		// second, so the poll has exactly one unread message to count.
		server.store.table("msgs").add(new JSONObject().put("msg_id", server.store.nextId("msg")).put("from_uid", b)
				.put("to_uid", a).put("msg", "在吗").put("xid", "0").put("xkind", "").put("xlen", 0).put("time", 100).put("readed", false));
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent bind = shadowOf(app).getNextStartedService();
		assertEquals(AppNotficationBindService.class.getName(), bind.getComponent().getClassName());

		// Robolectric does not run a started service on its own, so the test builds it from the
		// captured intent and calls create.
		Robolectric.buildService(AppNotficationBindService.class, bind).create();
		StandIn.waitFor("the counts", () -> !sent("com.msg").isEmpty());
		assertEquals("1", AppPreferences.getInstance().getUmsgNew());
		assertEquals("1", ((AppNotficationApi) sent("com.msg").get(0).getSerializableExtra("app_notifi")).getUmsg_new());
		// Counting each action checks that the counts are handed over only once; a second delivery
		// would make a size 2.
		assertEquals(1, sent("com.dgc.notifi.broad").size());
		assertEquals(1, sent("com.msg").size());
	}
}
