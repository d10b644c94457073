/*
 * Creates a circle from a form: it reads name, kind and description, checks them, attaches the
 * best known GPS position and posts them to a server resource. submitCircle runs checkLogin,
 * validateInput and loadLocation in that order, sets the submitting flag and shows the loading
 * panel before the asynchronous post, whose reply goes to CreateCircleCallback. handleCreateResult
 * reads resultJson and either broadcasts a page update and opens CircleViewActivity for the new
 * circle, or shows failure text in the result panel. The form values copied into circleName,
 * circleKind and circleDesc, the location fields, and the kvStore and udid of the base activity
 * are shared by these steps.
 */
package selnotia.circle;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.global.SelnotiaApplication;
import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.koudaits.R;
import selnotia.log.InputValidator;
import selnotia.log.Logger;
import selnotia.log.StringUtil;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.TitleLayout;

import org.json.JSONObject;

public class CircleCreatorActivity extends SelnotiaBaseActivity
  implements CSShareLayout.PortalInfoProvider
{
  public static String logTag = "CircleActivity-TAG";
  View newCircleButton = null;
  TextView nameText;
  TextView descText;
  TextView kindText;
  double gpsLng = 0.0D;
  double gpsLat = 0.0D;
  double gpsAltitude = 0.0D;
  double gpsBearing = 0.0D;
  String circleName;
  String circleDesc;
  String circleKind;
  String locAddr = null;
  LinearLayout loadingLayout = null;

  TextView loadText = null;
  View loadResultView = null;
  TextView retInfoText = null;
  View refreshView = null;
  View placeholderView = null;
  TitleLayout titleLayout = null;

  /**
   * Shared by the title bar's refresh button and the create button, so both start a submission.
   */
  View.OnClickListener clickListener = new SubmitCircleClickListener(this);

  final Handler handler = new Handler();

  final Runnable createResultTask = new CreateResultTask(this);
  /**
   * Set by submitCircle to block a second post while one is in flight; nothing shown here clears
   * it.
   */
  boolean submitting = false;
  JSONObject resultJson = null;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView, or Android throws, so these two
    // calls come first.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.create_circle2);

    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    initTitleBar();

    initViews();

    // Runs at startup only to prompt a user who is not logged in; submitCircle checks again before
    // each post.
    checkLogin();
  }

  public PortalInfo getPortalInfo()
  {
    return InnerPage.buildItem("" + this.titleLayout.getTitle());
  }
  void initTitleBar() {
    this.titleLayout = ((TitleLayout)findViewById(R.id.title_area));
    this.titleLayout.setTitle("创建云通讯录");
    this.titleLayout.setRefreshListener(this.clickListener);
    this.titleLayout.setRetListener(new ReturnClickListener(this));
    this.titleLayout.setShareListener(this);

    this.titleLayout.showButtons(true, true, true);
  }

  void initViews()
  {
    this.nameText = ((TextView)findViewById(R.id.name));
    this.descText = ((TextView)findViewById(R.id.desc));
    this.kindText = ((TextView)findViewById(R.id.kind));
    this.newCircleButton = findViewById(R.id.new_circle);
    this.newCircleButton.setOnClickListener(this.clickListener);
    // The kind field is hidden but still holds the tips text, which validateInput reads as the
    // kind and submitCircle sends.
    this.kindText.setVisibility(View.GONE);
    this.kindText.setText(getString(R.string.circle_kind_comm_tips));
    this.loadingLayout = ((LinearLayout)findViewById(R.id.loading));
    this.loadText = ((TextView)findViewById(R.id.loadText));
    this.loadResultView = findViewById(R.id.load_result);
    this.retInfoText = ((TextView)findViewById(R.id.ret_info));

    this.refreshView = findViewById(R.id.refresh);
    View.OnClickListener refreshListener = new SubmitCircleClickListener(this);
    // The layout may lack a refresh view, so the listener is attached only when one is found.
    if (this.refreshView != null) this.refreshView.setOnClickListener(refreshListener);
  }

  void clearInputs()
  {
    this.nameText.setText("");
    this.kindText.setText("");
    this.descText.setText("");
  }

  /**
   * Checks run in order and stop at the first failure, which shows its own alert. For example, a
   * one-character name fails the first check, and the description is never looked at. The three
   * values are copied into fields even on failure, and submitCircle and handleCreateResult use
   * those fields.
   */
  boolean validateInput() {
    boolean flag = false;

    this.circleName = this.nameText.getText().toString();
    this.circleKind = this.kindText.getText().toString();
    this.circleDesc = this.descText.getText().toString();

    if ((this.circleName == null) || (this.circleName.equals("")) || (this.circleName.length() < 2))
    {
      new AlertDialog.Builder(this).setTitle("通讯录名称过短").setMessage("须为2个以上的字符构成！").setPositiveButton("确定", null).create().show();
    }
    else if (!InputValidator.isValidName(this.circleName))
    {
      new AlertDialog.Builder(this).setTitle("通讯录名称格式不正确").setMessage("名称须为128个以内的字符构成！").setPositiveButton("确定", null).create().show();
    }
    else if (!InputValidator.isValidKind(this.circleKind))
    {
      new AlertDialog.Builder(this).setTitle("通讯录类型格式不正确").setMessage("请重新输入，谢谢！").setPositiveButton("确定", null).create().show();
    }
    else if ((this.circleDesc == null) || (this.circleDesc.equals("")))
    {
      new AlertDialog.Builder(this).setTitle("通讯录简介不能为空").setMessage("请您重新输入！").setPositiveButton("确定", null).create().show();
    }
    else if (!InputValidator.isValidDesc(this.circleDesc))
    {
      new AlertDialog.Builder(this).setTitle("通讯录简介格式不正确").setMessage("须为512个以内的字符！").setPositiveButton("确定", null).create().show();
    }
    else
    {
      flag = true;
    }

    return flag;
  }

  void loadLocation()
  {
    SelnotiaApplication selnotiaApplication = (SelnotiaApplication)getApplication();
    // Each value is read in its own try, so a missing or wrongly typed entry is only logged and
    // leaves that field at its previous value, while the other values still load.
    try {
      this.gpsLng = ((Double)selnotiaApplication.getValue("gps_lng")).doubleValue();
    } catch (Exception e) {
      Logger.debug(logTag, "" + (e == null ? "null" : e.getLocalizedMessage()));
    }
    try {
      this.gpsLat = ((Double)selnotiaApplication.getValue("gps_lat")).doubleValue();
    } catch (Exception e) {
      Logger.debug(logTag, "" + (e == null ? "null" : e.getLocalizedMessage()));
    }
    try {
      this.locAddr = ((String)selnotiaApplication.getValue("loc_addr"));
    } catch (Exception e) {
      Logger.debug(logTag, "" + (e == null ? "null" : e.getLocalizedMessage()));
    }

    // no current fix: fall back to the last stored location
    if (Math.abs(this.gpsLng) + Math.abs(this.gpsLat) < 0.1D) {
      Logger.debug(logTag, "from the selnotiaDb  get last gps_info!");
      String gpsLngStr = this.kvStore.getValue("gps_lng");
      String gpsLatStr = this.kvStore.getValue("gps_lat");
      this.locAddr = this.kvStore.getValue("loc_addr");

      // Both stored strings must be numeric before either is parsed, so a valid longitude is never
      // paired with a missing latitude.
      if (StringUtil.isNumeric(gpsLngStr) && StringUtil.isNumeric(gpsLatStr)) {
        this.gpsLng = Double.parseDouble(gpsLngStr);
        this.gpsLat = Double.parseDouble(gpsLatStr);
        this.locAddr = ((((this.locAddr != null) && (!this.locAddr.equals("null")) && (this.locAddr.length() >= 3)) ? this.locAddr : "未知地点"));
      }
    }
    // Applied again on every path, so locAddr is replaced with a placeholder whenever it is null,
    // the text "null", or shorter than 3 characters.
    this.locAddr = ((((this.locAddr != null) && (!this.locAddr.equals("null")) && (this.locAddr.length() >= 3)) ? this.locAddr : "未知地点"));
  }

  // logged in when the stored login phone matches the device id
  boolean checkLogin()
  {
    boolean login = false;
    String loginStr = this.kvStore.getValue("login_phone");
    // udid is also used later as the uid in the post and in the intent that opens the new circle.
    this.udid = this.kvStore.getValue("ibg_udid");
    Logger.debug(logTag, "" + "udid:" + loginStr + " ibg_udid:" + this.udid);
    if ((loginStr != null) && (loginStr.equals(this.udid))) {
      login = true;
    } else {
      // The prompt's button hands control to LoginDialogListener. The method still returns false,
      // so any submission stops.
      new AlertDialog.Builder(getRootContext()).setTitle("请先登录帐号")
        .setMessage(getResources().getString(R.string.not_login_info2))
        .setPositiveButton("确定", new LoginDialogListener(this))
        .create().show();
    }
    return login;
  }

  void handleCreateResult() {
    JSONObject ret = this.resultJson;
    try {
      // Success needs a non-null result whose "ret" is true. A missing "ret" counts as a failure,
      // and a missing "cid" is caught below, where the failure text is shown.
      if ((ret != null) && (ret.optBoolean("ret"))) {
        // getString throws if "cid" is absent, so a successful reply without an id falls to the
        // catch branch.
        String cid = ret.getString("cid");
        Toast.makeText(this, "创建通讯录成功！", Toast.LENGTH_SHORT).show();

        // Tells listeners of this action to switch to page 5 and refresh, so the new circle can
        // appear there.
        Intent intent = new Intent("com.selnotia.sns.user_friend.change_page");
        intent.putExtra("pno", 5);
        intent.putExtra("update", true);
        sendBroadcast(intent);

        // Clearing the inputs does not touch circleName or circleDesc, which were copied earlier,
        // so the intent below still gets the submitted values.
        clearInputs();

        Intent itt = new Intent(this, CircleViewActivity.class);
        itt.putExtra("uid", this.udid);
        itt.putExtra("name", this.circleName);
        itt.putExtra("cid", cid);
        itt.putExtra("desc", this.circleDesc);
        itt.putExtra("img_id", 0);
        itt.putExtra("flag", 0);

        startActivity(itt);
        // Finishing removes the form from the back stack, so going back from the new circle does
        // not show the old form again.
        finish();
      } else {
        // When ret is null, only the generic failure text is shown, with no reason appended.
        String failMsg = ret != null ? "原因：" + ret.optString("msg") : "";
        this.retInfoText.setText("创建通讯录失败！" + failMsg);
        this.loadResultView.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.retInfoText.setText("创建通讯录失败！");
      this.loadResultView.setVisibility(View.VISIBLE);
    }
  }

  void submitCircle() {
    if (!checkLogin())
      return;
    if (!validateInput()) {
      return;
    }
    if (this.submitting) {
      return;
    }
    this.submitting = true;
    loadLocation();
    // The loading panel is shown and any earlier failure panel is hidden before the request goes
    // out.
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.loadResultView.setVisibility(View.GONE);

    HttpAsyncClient client = new HttpAsyncClient(this.kvStore);
    // The parameters are given as alternating key and value entries: uid, name, kind, desc and the
    // two coordinates, which are boxed as Double.
    client.postByResource(R.string.new_circle_url, new CreateCircleCallback(this), new Object[] { "uid", this.udid, "name", this.circleName, "kind", this.circleKind, "desc", this.circleDesc, "gps_lng", Double.valueOf(this.gpsLng), "gps_lat", Double.valueOf(this.gpsLat) });
  }
}
