/*
 * Lists the users waiting to join a circle and lets the viewer pass or reject each one. onCreate
 * reads the circle and role from the Intent and binds views; when the role allows it, it calls
 * loadMembers, which posts to unchecked_user_url. parseMembers turns the JSON in loadResult into
 * CircleMember rows and a new UserCardAdapter. Tapping a row opens a MessageDialog with the
 * applicant's details and pass, reject and cancel buttons. submitCheck posts the decision, and
 * handleCheckResult reads checkResult and removes the handled row on success. While requestSent or
 * checkRequestSent is set, repeat calls return at once.
 */
package selnotia.circle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.adapter.CircleMember;
import selnotia.adapter.UserCardAdapter;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleCheckUserActivity
  extends SelnotiaBaseActivity
  implements AdapterView.OnItemClickListener
{
  PullToRefreshListView listView = null;
  public static String TAG = "CircleCheckUserActivity-TAG";
  String circleId = null;
  /**
   * Taken from the "flag" extra with default 2; readIntent allows loading only for 0 and 1.
   */
  int role = 2;
  String circleName;
  String circleDesc;
  private List<CircleMember> members = null;
  UserCardAdapter memberAdapter = null;
  View noPmView = null;
  boolean noPermission = false;
  LinearLayout loadingLayout = null;
  TextView loadText = null;
  View loadResultView = null;
  TextView retInfoText = null;
  View refreshButton = null;
  View refreshListView = null;
  Drawable defaultAvatar = null;
  AvatarLoader imageLoader = null;
  boolean loadPending = false;
  boolean requestSent = false;
  JSONObject loadResult = null;
  /**
   * Created with the activity, so it is bound to the main thread's Looper and runnables posted to
   * it run on the UI thread.
   */
  final Handler handler = new Handler();
  final Runnable reloadRunnable = new ReloadRunnable(this);
  /**
   * Zero-based index into members of the applicant whose dialog was opened last; handleCheckResult
   * removes this entry.
   */
  int selectedIndex = 0;
  MessageDialog dialog = null;
  TextView nameView;
  TextView descView;
  TextView phoneView;
  TextView qqView;
  TextView emailView;
  TextView homeAddrView;
  View userInfoView = null;

  boolean checkRequestSent = false;
  JSONObject checkResult = null;
  final Runnable checkResultRunnable = new CheckResultRunnable(this);

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    // requestWindowFeature calls have to come before setContentView, or Android throws an
    // AndroidRuntimeException.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.circle_check);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    this.imageLoader = new AvatarLoader(this);
    this.defaultAvatar = getResources().getDrawable(R.drawable.nm);
    // readIntent must run before bindViews, because bindViews uses noPermission to set the no_pm
    // visibility.
    readIntent();
    bindViews();
    if (!this.noPermission) {
      loadMembers();
    }
  }

  void readIntent()
  {
    Intent intent = getIntent();
    this.circleId = intent.getStringExtra("cid");
    this.role = intent.getIntExtra("flag", 2);
    this.circleName = intent.getStringExtra("name");
    this.circleDesc = intent.getStringExtra("desc");
    // noPermission is true for every role except 0 and 1, including the default 2. When it is true,
    // no_pm is shown and members are never loaded.
    this.noPermission = ((this.role != 0) && (this.role != 1));
  }

  void bindViews()
  {
    this.noPmView = findViewById(R.id.no_pm);
    if (!this.noPermission) {
      this.noPmView.setVisibility(View.GONE);
    }
    else {
      this.noPmView.setVisibility(View.VISIBLE);
    }
    this.listView = ((PullToRefreshListView)findViewById(R.id.list));
    this.listView.setOnItemClickListener(this);
    this.listView.setOnRefreshListener(new RefreshListener(this));

    this.loadingLayout = ((LinearLayout)findViewById(R.id.loading));
    this.loadText = ((TextView)findViewById(R.id.loadText));

    this.loadResultView = findViewById(R.id.load_result);
    this.retInfoText = ((TextView)findViewById(R.id.ret_info));

    this.refreshButton = findViewById(R.id.refresh);
    this.refreshListView = findViewById(R.id.refresh_list);
    RefreshClickListener refreshClickListener = new RefreshClickListener(this);
    this.refreshButton.setOnClickListener(refreshClickListener);
    this.refreshListView.setOnClickListener(refreshClickListener);
  }

  /**
   * ret true with a non-empty list builds members and the adapter and hides loadResultView. ret
   * true with an empty list shows loadResultView with its current text. ret false with not_have
   * true shows the no-pending message. Any other result, including null, shows the failure text,
   * with msg appended when result is not null.
   */
  void parseMembers()
  {
    JSONObject result = this.loadResult;
    try {
      // getBoolean throws when "ret" is absent, and getString or getJSONArray throw when "msg",
      // "list" or an item key is absent, so such replies end in the catch block with nothing new
      // shown.
      if ((result != null) && (result.getBoolean("ret"))) {
        JSONArray list = result.getJSONArray("list");
        if ((list != null) && (list.length() > 0)) {
          this.members = new ArrayList<>();
          for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            CircleMember member = new CircleMember();
            member.name = item.getString("name");
            member.desc = item.getString("desc");
            member.email = item.getString("email");
            member.homeAddr = item.getString("home_addr");
            member.phone = item.getString("phone");
            member.qq = item.getString("qq");
            member.uid = item.getString("uid");
            member.flag = item.getInt("flag");
            member.txId = item.getString("tx_id");
            // When loadAvatar returns null, defaultAvatar is used; AvatarCallback replaces it if a
            // bitmap arrives later.
            Bitmap bitmap = this.imageLoader.loadAvatar(member.txId, new AvatarCallback(member));
            if (bitmap == null) {
              member.avatar = this.defaultAvatar;
            }
            else {
              member.avatar = new ImageDrawable(bitmap);
            }
            this.members.add(member);
          }
          // The adapter is attached only after the whole list parses, so an exception on any item
          // leaves the list view showing its previous adapter.
          this.memberAdapter = new UserCardAdapter(this, this.members);
          this.listView.setAdapter(this.memberAdapter);

          this.loadResultView.setVisibility(View.GONE);
        }
        else {
          this.loadResultView.setVisibility(View.VISIBLE);
        } } else if ((result != null) && (result.optBoolean("not_have"))) {
        this.retInfoText.setText("无待审核的加入请求！");
        this.loadResultView.setVisibility(View.VISIBLE);
      }
      else {
        String str = "";
        if (result != null) str = "原因:" + result.getString("msg");
        this.retInfoText.setText("无法获取需审核的纪录！" + str);
        this.loadResultView.setVisibility(View.VISIBLE);
      }
    }
    catch (Exception e) {
      Logger.log(TAG, "" + e.getLocalizedMessage());
      e.printStackTrace();
    }
  }

  /**
   * Shows the loading layout and hides the result view before posting. cid and uid are sent as
   * alternating key/value pairs, with uid taken from this.udid.
   */
  final void loadMembers()
  {
    if (this.requestSent) {
      return;
    }
    this.requestSent = true;
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.loadResultView.setVisibility(View.GONE);
    new HttpAsyncClient(this.kvStore).postByResource(R.string.unchecked_user_url, new UncheckedUsersCallback(this), new Object[] { "cid", this.circleId, "uid", this.udid });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // List positions are one ahead of members, so position 1 opens members[0]; the same index is
    // stored for handleCheckResult.
    int index = position - 1;
    CircleMember member = this.members.get(index);
    this.selectedIndex = index;
    showUserInfo(member);
  }

  /**
   * Inflates a fresh info view each time and repoints the TextView fields at it, so fillUserInfo
   * must run after the inflate and before show.
   */
  void showUserInfo(CircleMember member) {
    LayoutInflater inflater = LayoutInflater.from(this);
    this.userInfoView = inflater.inflate(R.layout.circle_user_info, null);

    this.nameView = ((TextView)this.userInfoView.findViewById(R.id.name));
    this.descView = ((TextView)this.userInfoView.findViewById(R.id.desc));
    this.phoneView = ((TextView)this.userInfoView.findViewById(R.id.phone));
    this.qqView = ((TextView)this.userInfoView.findViewById(R.id.qq));
    this.emailView = ((TextView)this.userInfoView.findViewById(R.id.email));
    this.homeAddrView = ((TextView)this.userInfoView.findViewById(R.id.home_addr));

    String str = "将其设置为管理员，可以帮助您管理该通讯录！";
    // The text handed to CheckPassClickListener depends on role: one text for role 0 and another
    // for any other role.
    if (this.role != 0) str = "您是该通讯录管理员，可以将其设置为普通用户。";

    this.dialog = MessageDialog.create(this);
    this.dialog.setTitle("审核用户的加入请求");
    this.dialog.setBody(this.userInfoView);
    this.dialog.addButton("通过", 1, new CheckPassClickListener(this, str, member)).addButton("拒绝", 2, new CheckRejectClickListener(this, member)).addButton("取消", 4, new CheckCancelClickListener(this));

    fillUserInfo(member);
    this.dialog.show();
  }

  void fillUserInfo(CircleMember member)
  {
    if (member != null) {
      // Name and phone are underlined through Html.fromHtml and given click listeners; the phone
      // listener gets the raw number string.
      this.nameView.setText(Html.fromHtml("<u>" + member.name + "</u>"));
      this.nameView.setOnClickListener(new ApplicantNameClickListener(this, member));
      this.descView.setText(member.desc);
      this.phoneView.setText(Html.fromHtml("<u>" + member.phone + "</u>"));
      this.phoneView.setOnClickListener(new PhoneCallClickListener(this, member.phone));

      this.qqView.setText(member.qq);
      this.emailView.setText(member.email);
      this.homeAddrView.setText(member.homeAddr);
    }
  }

  /**
   * Sends cid, uid, flag and check as given, plus this.udid as mid; only one request goes out
   * while checkRequestSent is set.
   */
  void submitCheck(String uid, String cid, String flag, String check)
  {
    if (this.checkRequestSent) {
      return;
    }

    this.checkRequestSent = true;

    new HttpAsyncClient(this.kvStore).postByResource(R.string.check_user_url, new CheckUserCallback(this), new Object[] { "cid", cid, "uid", uid, "flag", flag, "check", check, "mid", this.udid });
  }

  void handleCheckResult()
  {
    JSONObject result = this.checkResult;
    try {
      if ((result != null) && (result.getBoolean("ret"))) {
        Toast.makeText(this, "成功处理审核！", Toast.LENGTH_SHORT).show();
        // The bounds check skips removal when selectedIndex no longer points into members, for
        // example after the list was rebuilt with fewer rows.
        if ((this.members != null) && (this.members.size() > this.selectedIndex) && (this.selectedIndex >= 0)) {
          this.members.remove(this.selectedIndex);
          this.memberAdapter.notifyDataSetChanged();
        }
      } else {
        // A missing "msg" makes getString throw, so the failure toast is skipped and only a log
        // line is written.
        Toast.makeText(this, "处理审核失败！" + (result != null ? "原因：" + result.getString("msg") : ""), Toast.LENGTH_SHORT).show();
      }
    }
    catch (Exception e) {
      Logger.log(TAG, "" + e.getLocalizedMessage());
    }
  }

  /**
   * Stores a loaded bitmap on its member, then posts AvatarRefreshRunnable to the main-thread
   * handler; a null bitmap keeps the current avatar but still posts.
   */
  public class AvatarCallback implements ImageCallback {
    CircleMember member = null;

    public AvatarCallback(CircleMember member) {
      this.member = member;
    }

    @Override
    public void onImageLoaded(Bitmap bitmap)
    {
      if (this.member == null) return;
      if (bitmap != null) {
        this.member.avatar = new ImageDrawable(bitmap);
      }

      CircleCheckUserActivity.this.handler.post(new AvatarRefreshRunnable(CircleCheckUserActivity.this));
    }
  }
}
