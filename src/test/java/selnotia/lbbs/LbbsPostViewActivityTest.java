/*
 * Tests the post view screen from many sides. Each test seeds users, a channel and posts through
 * Users and Forum, then opens LbbsPostViewActivity for a post_id through open, which waits until
 * the reply adapter exists. The tests then drive the screen's views or fields and check what it
 * shows, which activity it starts, and what the server's store holds. The helpers write replies
 * through the reply dialog (reply, type), build reply rows the way the list draws them (row, ops),
 * find clickable spans in the body (tap), and write a post with an album picture through the quick
 * post screen (postWithPicture). The user registered or logged in last is the one acting on each
 * newly opened screen.
 */
package selnotia.lbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixmerel.tools.activity.PhotosPreviewActivity;

import selnotia.audio.AudioFileCache;
import selnotia.imgtext.PortalManager;
import selnotia.koudaits.R;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.pindao.VisitorItem;
import selnotia.store.PrefStore;
import selnotia.testing.Forum;
import selnotia.testing.Screen;
import selnotia.testing.StandIn;
import selnotia.testing.Users;
import selnotia.widget.AudioPlayLayout;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LbbsPostViewActivityTest {
	/** A post opened from its channel's list shows its header and body; its replies come ten a page, either order. */
	@Test
	public void readsThePostWithItsRepliesPagedAndSorted() throws Exception {
		Users.register("小周");
		String id = Forum.createChannel("羽毛球之家", "周末约球，交流羽毛球技术和装备");
		String pid = Forum.post(id, "羽毛球之家", "周六打球", "周六下午三点体育馆，还差两个人");
		// Replies are written through a separate view of the post before the post is reached from
		// the channel list.
		LbbsPostViewActivity first = open(pid);
		// Eleven replies, so the second page of ten holds exactly one.
		for (int i = 1; i <= 11; i++) {
			reply(first, "第" + i + "条回复");
		}
		DGCLbbsMainActivity host = LbbsMainCardListActivityTest.open(id, "羽毛球之家");
		host.findViewById(R.id.op_post).performClick();
		LbbsMainPostsActivity posts = (LbbsMainPostsActivity) host.getLocalActivityManager().getCurrentActivity();
		StandIn.waitFor("the posts", () -> posts.adapter.getCount() == 1 && !posts.loading);
		// Clicks the first post row; the position is shifted by the list's header views.
		posts.listView.performItemClick(null, posts.listView.getHeaderViewsCount(), 0);
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		LbbsPostViewActivity a = Robolectric.buildActivity(LbbsPostViewActivity.class, it).setup().get();
		StandIn.waitFor("the post", () -> a.replyAdapter != null);
		List<String> texts = Screen.texts(a);
		// The expected texts cover the subject, the author, a relative time, a place line, the
		// body, the channel's name and description, and the reply count of 11.
		assertTrue(texts.toString(), texts.containsAll(List.of("周六打球", "小周", "刚刚", "于:未知", "周六下午三点体育馆，还差两个人",
				"羽毛球之家", "周末约球，交流羽毛球技术和装备", "11评论")));
		// Only the first page of ten is loaded at first; clicking loadingStatus fetches the next
		// page.
		assertEquals(10, a.replies.size());
		a.loadingStatus.performClick();
		StandIn.waitFor("the second page", () -> a.replies.size() == 11 && !a.repliesLoading);
		// The default order is oldest first, so reply 1 leads and reply 11 is the last of the
		// eleven.
		assertEquals(List.of("第1条回复", "第11条回复"), List.of(a.replies.get(0).content, a.replies.get(10).content));

		// op_sort flips to newest first and reloads from the first page, so there are ten replies
		// again. Reply 11 leads with layer 11, its position in the thread.
		a.findViewById(R.id.op_sort).performClick();
		StandIn.waitFor("newest first", () -> a.replies != null && a.replies.size() == 10 && !a.repliesLoading);
		assertEquals("第11条回复", a.replies.get(0).content);
		assertEquals(11, a.replies.get(0).layer);
	}

	/** Replying (an empty reply refused), answering a reply, editing and deleting one's reply, deleting one's post. */
	@Test
	public void repliesAndManagesTheRepliesAndThePost() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿明");
		String id = Forum.createChannel("跑步群", "每天早上一起跑步打卡");
		String pid = Forum.post(id, "跑步群", "明早六点集合", "明早六点在体育公园门口集合，跑五公里");
		LbbsPostViewActivity a = open(pid);
		a.findViewById(R.id.op_reply).performClick();
		// A reply of only a space is refused with an alert titled with the empty-reply message.
		// The dialog is dismissed by hand so that reply can open it again.
		type(a, " ");
		assertEquals("发言不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		a.replyDialog.dismiss();
		reply(a, "我也去");
		// The stored reply row gives the reply's uid, which the name click must pass to the
		// author's page.
		JSONObject r = server.store.find("replies", "post_id", pid);
		assertEquals("我也去", r.getString("content"));
		row(a, 0).findViewById(R.id.name).performClick();
		assertEquals(r.getString("uid"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("uid"));

		// r_reply opens the dialog for an answer to this reply. The answer is stored in
		// sub_replies under the reply's reply_id and shown under the reply.
		row(a, 0).findViewById(R.id.r_reply).performClick();
		type(a, "带上水");
		StandIn.waitFor("the answer", () -> !a.replyDialog.isShowing());
		assertEquals("带上水", server.store.find("sub_replies", "reply_id", r.getString("reply_id")).getString("content"));
		assertEquals("带上水", a.replies.get(0).subReplies.get(0).content);

		// edit_reply opens the same dialog for an edit; the assertion reads the new text from the
		// reply object fetched earlier.
		row(a, 0).findViewById(R.id.edit_reply).performClick();
		type(a, "我也去，六点见");
		StandIn.waitFor("the edit", () -> !a.replyDialog.isShowing());
		assertEquals("我也去，六点见", r.getString("content"));

		// Deleting asks through a custom dialog. After OK the list is empty and the store has no
		// reply left for the post.
		row(a, 0).findViewById(R.id.del_reply).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor("the deletion", () -> a.replies.isEmpty());
		assertEquals(null, server.store.find("replies", "post_id", pid));

		// Deleting the post is confirmed through the AlertDialog's positive button and finishes
		// the screen. Opening the post again finishes at once with a not-found toast.
		a.deletePostView.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor("the post's deletion", a::isFinishing);
		assertEquals(null, server.store.find("posts", "post_id", pid));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsPostViewActivity.class).putExtra("post_id", pid);
		LbbsPostViewActivity gone = Robolectric.buildActivity(LbbsPostViewActivity.class, it).setup().get();
		StandIn.waitFor("the post gone", gone::isFinishing);
		assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
	}

	/** A reply can be edited only by its author; the post's author may delete it too; other readers may do neither. */
	@Test
	public void onlyTheAuthorsManageAReply() throws Exception {
		// The author registers with a known phone and password, so the test can log back in as
		// them later.
		String phone = Users.newPhone();
		Users.register(phone, "老周", "secret1");
		String id = Forum.createChannel("钢琴班", "学钢琴的家长和孩子交流");
		String pid = Forum.post(id, "钢琴班", "练琴时间", "每天练多久比较合适？");
		Users.register("小吕");
		LbbsPostViewActivity mine = open(pid);
		reply(mine, "每天半小时");
		// The reply's author sees both 编辑 and 删除.
		assertEquals(List.of(View.VISIBLE, View.VISIBLE), ops(row(mine, 0)));
		Users.register("小施");
		// A third reader, now the current user, sees neither.
		assertEquals(List.of(View.GONE, View.GONE), ops(row(open(pid), 0)));
		Users.login(phone, "secret1");
		// Logged back in, the post's author sees only 删除.
		assertEquals(List.of(View.GONE, View.VISIBLE), ops(row(open(pid), 0)));
	}

	/** The visibility of a reply row's 编辑 and 删除. */
	static List<Integer> ops(View row) {
		// Visibility of 编辑 first, then 删除.
		return List.of(row.findViewById(R.id.edit_reply).getVisibility(), row.findViewById(R.id.del_reply).getVisibility());
	}

	/** 赞 likes and unlikes the post (count, likers and the server follow); 收藏 collects it once; 举报 reports it. */
	@Test
	public void likesCollectsAndReportsThePost() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("老王");
		String id = Forum.createChannel("摄影群", "分享身边的好照片和拍摄技巧");
		String pid = Forum.post(id, "摄影群", "夕阳下的江边", "昨天傍晚在江边拍的夕阳，大家看看");
		String uid = Users.register("小李");
		LbbsPostViewActivity a = open(pid);
		// Waits until the likers are loaded before liking.
		StandIn.waitFor("the likers", () -> a.likerImgIds != null);
		a.likeButton.performClick();
		StandIn.waitFor("the like", () -> a.likeDone);
		assertEquals(List.of("已赞", "1", "共1人赞过该帖"), List.of(ShadowToast.getTextOfLatestToast(), a.likeCountView.getText().toString(),
				a.likeSummaryView.getText().toString()));
		assertEquals(uid, server.store.find("praises", "post_id", pid).getString("uid"));
		// A fresh screen reads the like back: supportMap gains the post's id once the like status
		// is loaded. Clicking again unlikes, and the count returns to 0.
		LbbsPostViewActivity again = open(pid);
		StandIn.waitFor("the like status", () -> again.likerImgIds != null && again.supportMap.containsKey(pid));
		assertEquals(List.of("1", "共1人赞过该帖"), List.of(again.likeCountView.getText().toString(), again.likeSummaryView.getText().toString()));
		again.likeButton.performClick();
		StandIn.waitFor("the unlike", () -> again.likeDone && "0".equals(again.likeCountView.getText().toString()));
		assertEquals("取消赞", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.store.find("praises", "post_id", pid));

		again.headerView.findViewById(R.id.collect_btn).performClick();
		StandIn.waitFor("the collect", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap is answered with the already-collected toast.
		again.headerView.findViewById(R.id.collect_btn).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		again.headerView.findViewById(R.id.report_btn).performClick();
		// Picks item 1 of the report reasons. It is stored with action 1 and reason 广告, while the
		// collect is stored with action 0 and an empty reason.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		StandIn.waitFor("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		List<String> acts = new ArrayList<>();
		// Rows of post_acts are read in store order, so the collect comes before the report.
		for (JSONObject r : server.store.table("post_acts")) {
			acts.add(r.getString("post_id") + " " + r.getString("uid") + " " + r.getInt("action") + " " + r.getString("reason"));
		}
		assertEquals(List.of(pid + " " + uid + " 0 ", pid + " " + uid + " 1 广告"), acts);
	}

	/** 关注 on the post's channel makes the reader its fan; 已关注, on a later visit, leaves it. */
	@Test
	public void followsThePostsChannel() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿芳");
		String id = Forum.createChannel("烘焙爱好者", "交流蛋糕面包的做法和烤箱心得");
		String pid = Forum.post(id, "烘焙爱好者", "戚风蛋糕", "分享一个不塌的戚风蛋糕方子");
		String uid = Users.register("小美");
		LbbsPostViewActivity a = open(pid);
		// The tips text flips as soon as the area is clicked, so the wait afterwards checks the
		// server's fan list instead.
		TextView tips = (TextView) a.followArea.findViewById(R.id.focus_tips);
		assertEquals("关注", tips.getText().toString());
		a.followArea.performClick();
		assertEquals("已关注", tips.getText().toString());
		StandIn.waitFor("a new fan", () -> LbbsMainCardListActivityTest.fans(server, id).has(uid));
		LbbsPostViewActivity later = open(pid);
		TextView again = (TextView) later.followArea.findViewById(R.id.focus_tips);
		assertEquals("已关注", again.getText().toString());
		later.followArea.performClick();
		assertEquals("关注", again.getText().toString());
		StandIn.waitFor("a fan less", () -> !LbbsMainCardListActivityTest.fans(server, id).has(uid));
	}

	/** Readers show in the post's visitors; its author sees 更多 with five and more, which lists them by day. */
	@Test
	public void showsThePostsVisitorsAndItsAuthorsHome() throws Exception {
		String phone = Users.newPhone();
		String author = Users.register(phone, "老刘", "secret1");
		String id = Forum.createChannel("象棋社", "下象棋的朋友一起切磋棋艺");
		String pid = Forum.post(id, "象棋社", "残局求解", "这个残局红先能赢吗？大家看看");
		// Four readers each open the post once, each adding a visit.
		for (String name : new String[] {"小一", "小二", "小三", "小四"}) {
			Users.register(name);
			open(pid);
		}
		LbbsPostViewActivity a = open(pid);
		// This fifth reader is not the author, so 更多 stays hidden even with five visitors.
		assertEquals(View.GONE, a.visitorMore.getVisibility());
		a.avatarView.performClick();
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(List.of(LbbsUserHomeActivity.class.getName(), author), List.of(home.getComponent().getClassName(), home.getStringExtra("uid")));

		Users.login(phone, "secret1");
		LbbsPostViewActivity mine = open(pid);
		StandIn.waitFor("the visitors", () -> mine.visitors.size() == 5);
		// Visitors are listed newest first: the author opened the post last, then the readers
		// appear in reverse order of their visits.
		assertEquals(List.of("老刘", "小四", "小三", "小二", "小一"), names(mine.visitors));
		mine.visitorMore.performClick();
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		LbbsPostVisitorsActivity list = Robolectric.buildActivity(LbbsPostVisitorsActivity.class, more).setup().get();
		StandIn.waitFor("the visitors' list", () -> list.visitors != null && list.visitors.size() == 5);
		// The visitors' page groups visits by day; all of them fall under today here.
		assertTrue(Screen.texts(list).containsAll(List.of("话题的最近浏览", "今天", "小一", "老刘")));
	}

	/** 编辑 opens the editor on the post's subject and text; what is saved there is what the post then shows. */
	@Test
	public void editsThePost() throws Exception {
		StandInServer server = StandIn.server();
		Users.register("阿杰");
		String id = Forum.createChannel("篮球群", "每周打篮球，约球交流球技");
		String pid = Forum.post(id, "篮球群", "周三晚上打球", "周三晚上七点，二中球场");
		LbbsPostViewActivity a = open(pid);
		// editPostView starts LbbsPostEditActivity filled with the post's subject and text;
		// new_post_btn saves the changes.
		a.editPostView.performClick();
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		LbbsPostEditActivity edit = Robolectric.buildActivity(LbbsPostEditActivity.class, it).setup().get();
		EditText subject = (EditText) edit.findViewById(R.id.subject);
		EditText text = (EditText) edit.findViewById(R.id.text);
		assertEquals(List.of("周三晚上打球", "周三晚上七点，二中球场"), List.of(subject.getText().toString(), text.getText().toString()));
		subject.setText("周四晚上打球");
		text.setText("改到周四晚上七点，二中球场");
		edit.findViewById(R.id.new_post_btn).performClick();
		StandIn.waitFor("the edit", edit::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		JSONObject p = server.store.find("posts", "post_id", pid);
		assertEquals(List.of("周四晚上打球", "改到周四晚上七点，二中球场"), List.of(p.getString("subject"), p.getString("content")));
		// Reopening the post shows the saved subject and text.
		assertTrue(Screen.texts(open(pid)).containsAll(List.of("周四晚上打球", "改到周四晚上七点，二中球场")));
	}

	/** The body draws its picture (a tap opens it full screen), emoji and phone number (a tap dials); a portal text opens its post. */
	@Test
	public void showsRichText() throws Exception {
		// PortalManager is set up with the application before any post view draws the body.
		PortalManager.init(RuntimeEnvironment.getApplication());
		Users.register("阿华");
		String id = Forum.createChannel("街拍达人", "分享身边的好照片和拍摄技巧");
		String other = Forum.post(id, "街拍达人", "器材推荐", "入门单反买哪款比较好？");
		// The body holds an emoji tag, a phone number, and portal text that is the topic marker, a
		// subject, # and the other post's id, ended by a space. postWithPicture adds an [img: tag.
		Intent it = postWithPicture(id, "街拍达人", "江边夜景", "昨晚拍的[f001]，想买照片请打13800138000，器材见【话题】器材推荐#" + other + " ");
		LbbsPostViewActivity a = Robolectric.buildActivity(LbbsPostViewActivity.class, it).setup().get();
		// Drawing is asynchronous; the wait ends when the picture tag carries a clickable span.
		StandIn.waitFor("the picture drawn", () -> tap(a.contentView, "[img:") != null);
		Spanned body = (Spanned) a.contentView.getText();
		for (String drawn : new String[] {"[f001]", "[img:"}) {
			// Each drawn token must carry an ImageSpan at its first character.
			int i = body.toString().indexOf(drawn);
			assertTrue(drawn, body.getSpans(i, i + 1, ImageSpan.class).length > 0);
		}
		tap(a.contentView, "[img:").onClick(a.contentView);
		Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotosPreviewActivity.class.getName(), full.getComponent().getClassName());
		// A tap on the number starts an intent whose data is the tel: Uri of that number.
		tap(a.contentView, "13800138000").onClick(a.contentView);
		assertEquals(Uri.parse("tel:13800138000"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		tap(a.contentView, "【话题】").onClick(a.contentView);
		assertEquals(other, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("post_id"));
	}

	/** A voice tag typed into the body shows as a chip; a tap opens its player, which downloads the clip and plays it. */
	@Test
	public void playsAVoiceChip() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PortalManager.init(app);
		Users.register("阿声");
		String id = Forum.createChannel("方言角", "用家乡话聊聊天，分享各地的方言");
		// A small file with an AMR header is uploaded directly through HttpAsyncClient; the
		// callback stores the response, which holds the audio_id.
		File clip = new File(app.getCacheDir(), "a_tmp_1500.amr");
		Files.write(clip.toPath(), "#!AMR\n clip".getBytes("UTF-8"));
		AtomicReference<JSONObject> up = new AtomicReference<>();
		new HttpAsyncClient(new PrefStore(app)).uploadFileCompat(new ServicePathManager(app).buildUrl(R.string.comm_up_audio_url),
				clip.getPath(), clip, up::set);
		StandIn.waitFor("the upload", () -> up.get() != null);
		String audioId = up.get().getString("audio_id");
		// The voice tag has the form [yy:id:length] and is written straight into the post's body.
		LbbsPostViewActivity a = open(Forum.post(id, "方言角", "听听潮汕话", "我录了一段[yy:" + audioId + ":1500]"));
		tap(a.contentView, "[yy:").onClick(a.contentView);
		AudioPlayLayout player = (AudioPlayLayout) ShadowDialog.getLatestDialog().findViewById(R.id.audio_play);
		AtomicReference<DataSource> played = new AtomicReference<>();
		// The media info provider records the DataSource the player is given and reports a 1500 ms
		// duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.set(source);
			return new ShadowMediaPlayer.MediaInfo(1500, 0);
		});
		player.findViewById(R.id.voice_play).performClick();
		StandIn.waitFor("the clip playing", player::isMediaPlaying);
		// The source played must be the file the audio cache gives for this audio_id.
		assertEquals(DataSource.toDataSource(new AudioFileCache(app).loadAudio(audioId, null)), played.get());
	}

	/** 分享 shares the post's title, its text without picture tags and its first picture; 转发 hands its link to the system. */
	@Test
	public void sharesThePost() throws Exception {
		Users.register("阿星");
		String id = Forum.createChannel("旅行家", "分享旅行见闻和攻略，结伴出游");
		LbbsPostViewActivity a = Robolectric.buildActivity(LbbsPostViewActivity.class,
				postWithPicture(id, "旅行家", "丹霞山游记", "国庆去了丹霞山，风景很美")).setup().get();
		// Waits until the post's one picture id is collected in imgUrls.
		StandIn.waitFor("the post", () -> a.imgUrls.size() == 1);
		a.findViewById(R.id.op_share).performClick();
		// Picks item 3 of the share list, which shows the success toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// OnekeyShare keeps its parameters in a private map named values, read here by reflection.
		java.lang.reflect.Field f = OnekeyShare.class.getDeclaredField("values");
		f.setAccessible(true);
		Map<?, ?> shared = (Map<?, ?>) f.get(a.shareDialog);
		assertEquals(List.of("丹霞山游记", "国庆去了丹霞山，风景很美"), List.of(shared.get("title"), shared.get("text")));
		// The shared image URL must contain id= followed by the first picture's id and an &.
		assertTrue(String.valueOf(shared.get("imageUrl")), String.valueOf(shared.get("imageUrl")).contains("id=" + a.imgUrls.get(0) + "&"));

		// theme_right_title starts a chooser; the send intent inside it carries the post's link
		// text, built from its postId and the ibg_kind string.
		a.findViewById(R.id.theme_right_title).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://m.postsite.example/post_view.jsp?id=" + a.postInfo.postId + "&k=" + a.getString(R.string.ibg_kind),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Writes a post with a picture from the album on the quick post screen; returns the post view it opens. */
	static Intent postWithPicture(String kindId, String kind, String subject, String content) throws Exception {
		// Follows the same pick-then-crop chain as the quick post test, using that test's open and
		// png helpers.
		LbbsNewPostActivity w = LbbsNewPostActivityTest.open(kindId, kind);
		((EditText) w.findViewById(R.id.subject)).setText(subject);
		EditText text = (EditText) w.findViewById(R.id.text);
		text.setText(content);
		text.setSelection(text.length());
		w.findViewById(R.id.img_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_album).performClick();
		Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(LbbsNewPostActivityTest.png("photo.png"))));
		Intent crop = shadowOf(w).getNextStartedActivityForResult().intent;
		LbbsNewPostActivityTest.png("crop.png").renameTo(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(w).receiveResult(crop, Activity.RESULT_OK, new Intent());
		StandIn.waitFor("the picture", () -> text.getText().toString().contains("[img:"));
		w.findViewById(R.id.new_post_btn).performClick();
		StandIn.waitFor("the post", w::isFinishing);
		// Posting starts the post view; its intent is returned for the caller to build the screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** What a tap on the text does: the clickable span under it, or null. */
	static ClickableSpan tap(TextView v, String what) {
		// Text that is not Spanned carries no spans, so there is nothing to tap.
		if (!(v.getText() instanceof Spanned)) {
			return null;
		}
		Spanned s = (Spanned) v.getText();
		// Only the first occurrence of what is checked, one character wide.
		int i = s.toString().indexOf(what);
		ClickableSpan[] c = s.getSpans(i, i + 1, ClickableSpan.class);
		// If several spans overlap that character, the first one returned is used.
		return c.length == 0 ? null : c[0];
	}

	static List<String> names(List<VisitorItem> visitors) {
		List<String> out = new ArrayList<>();
		for (VisitorItem v : visitors) {
			out.add(v.name);
		}
		return out;
	}

	/** The row of the i-th reply, as the list shows it. */
	static View row(LbbsPostViewActivity a, int i) {
		// Header views come before the replies, so reply i is at the header count plus i.
		return a.listView.getAdapter().getView(a.listView.getHeaderViewsCount() + i, null, a.listView);
	}

	/** Types into the open reply dialog and presses its action button. */
	static void type(LbbsPostViewActivity a, String text) {
		((EditText) a.replyDialog.getInputView().findViewById(R.id.text)).setText(text);
		// btn_ok sends whatever the dialog was opened for: a reply, an answer or an edit.
		a.replyDialog.findViewById(R.id.btn_ok).performClick();
	}

	/**
	 * Waits for replyAdapter, so callers can read reply rows right away.
	 */
	static LbbsPostViewActivity open(String postId) throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), LbbsPostViewActivity.class).putExtra("post_id", postId);
		LbbsPostViewActivity a = Robolectric.buildActivity(LbbsPostViewActivity.class, it).setup().get();
		StandIn.waitFor("the post", () -> a.replyAdapter != null);
		return a;
	}

	/** Writes a reply in the reply dialog of the 回复 button and sends it. */
	static void reply(LbbsPostViewActivity a, String text) throws Exception {
		a.findViewById(R.id.op_reply).performClick();
		type(a, text);
		// Done once the dialog has closed and the reply list has finished reloading.
		StandIn.waitFor("the reply", () -> !a.replyDialog.isShowing() && a.replyAdapter != null && !a.repliesLoading);
	}
}
