/*
 * Shows the members of one circle. The header comes from intent extras, and the list is filled
 * first from a JSON copy in DataCache and then from a server request. Each server reply is kept in
 * a result field next to a Runnable built on this activity, and the handle methods turn that
 * result into list updates, toasts or dialogs. Tapping a member fills one shared info dialog.
 * Viewers whose intent flag is 0 or 1 can open a manage dialog, which sends a check request and
 * then removes the member locally or reloads the whole list. Search marks matching names and
 * scrolls to the first match.
 */
package selnotia.circle;

import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import selnotia.adapter.CircleMember;
import selnotia.adapter.UserCardAdapter;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.cache.DataCache;
import selnotia.image.AvatarLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.net.HttpAsyncClient;
import selnotia.widget.CSShareLayout;
import selnotia.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleUsersActivity extends SelnotiaBaseActivity 
  implements AdapterView.OnItemClickListener {

  public static String logTag = "CircleUsersActivity-TAG";

  Intent intent = null;
  String circleId = null;
  String circleName = null;
  String circleDesc = null;

  String imgId = null;
  /**
   * The viewer's own role in the circle, read from the intent with a default of 2. Values 0 and 1
   * unlock the manage button, and only 0 also offers setting or cancelling managers.
   */
  int flag = 2;

  TextView dialogName, dialogDesc, dialogPhone, dialogShortNum, dialogQq, dialogEmail, dialogHomeAddr;

  View searchView = null;
  TextView keyView = null;

  TextView nameView = null;
  TextView numberView = null;
  TextView descView = null;
  ImageView avatarView = null;

  private List<CircleMember> userList = null;
  UserCardAdapter userAdapter = null;

  Drawable managerDrawable = null;
  Drawable creatorDrawable = null;

  Drawable defaultLogoDrawable = null, defaultAvatarDrawable = null;
  View logoView = null;

  PullToRefreshListView listView = null;

  LinearLayout loadingView = null; 
  TextView loadTextView = null; 
  View loadResultView = null;
  TextView retInfoView = null;

  View refreshView = null; 
  View refreshListView = null;

  DataCache dataCache = null;

  AvatarLoader imageLoader = null;

  boolean unusedFlag = false;

  /**
   * Guards requestMembers so that a second fetch cannot start while one is in progress. It is only
   * ever set to true in this class.
   */
  boolean membersLoading = false;
  JSONObject membersResult = null;

  /**
   * Created when the activity is constructed, so Runnables posted to it, such as the avatar
   * refresh, run on that same thread.
   */
  final Handler handler = new Handler();
  final Runnable membersResultTask = new MembersResultRunnable(this);

  MessageDialog userInfoDialog = null;

  View userInfoView = null , manageView = null;
  /**
   * Index into userList of the member last tapped, already corrected for the list header.
   * handleManageResult uses it to remove that member locally.
   */
  int selectedPosition = -1;
  /**
   * Reset to false each time the manage dialog opens. handleManageResult removes the row locally
   * only when this is true, and otherwise reloads the list.
   */
  boolean removeOnSuccess = false;
  /**
   * Blocks a second check request while one is pending. Like membersLoading, it is only set to
   * true here.
   */
  boolean checkRequesting = false;
  JSONObject manageResult = null;
  final Runnable manageResultTask = new ManageResultRunnable(this);

  String searchKey = "";
  boolean unusedToggle = false;

  JSONObject requestResult = null;
  final Runnable requestResultTask = new RequestResultRunnable(this);

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.circle_users);

    imageLoader = new AvatarLoader(this);
    dataCache = new DataCache(this);
    defaultAvatarDrawable = getResources().getDrawable(R.drawable.nm);
    defaultLogoDrawable = getResources().getDrawable(R.drawable.users);
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    intent = getIntent();
    // The extras must be read before initViews, because initViews shows circleName and circleDesc
    // and loads the logo from imgId.
    readIntentExtras();
    initViews();
    initUserInfoDialog();
    // The cached list needs listView from initViews. The network request that follows then
    // replaces the cached list with fresh data.
    loadCachedInfo();
    requestMembers();
  }

  void loadCachedInfo()
  {
    // The cache key combines circle and user, for example "my_circle_info:42:abc", so each user
    // keeps a separate copy per circle. handleMembersResult writes under the same key.
    String key = "my_circle_info:" + circleId + ":" + udid;
    String ret = dataCache.getValue(key);
    JSONObject jo = null;
    try{
      // When nothing is cached, or the text is not valid JSON, the constructor throws. The catch
      // leaves the screen empty until the network reply arrives.
      jo = new JSONObject(ret);
      showMembers(jo);
    }catch(Exception e){
    }
  }

  void readIntentExtras()
  {
    circleId = intent.getStringExtra("cid");
    circleName = intent.getStringExtra("name");
    circleDesc = intent.getStringExtra("desc");
    imgId = intent.getStringExtra("img_id");
    flag = intent.getIntExtra("flag", 2);
    Logger.log(logTag, "cid:" + circleId + " uid:" + udid + " flag:" + flag);
  }

  void setupLogo()
  {
    Drawable d = defaultLogoDrawable;
    // No image is requested when imgId is null or "0". A bitmap the loader returns at once is used
    // right away, and otherwise LogoCallback sets the logo when it arrives.
    if( imgId != null && !imgId.equals("0") ){
      Bitmap img = imageLoader.loadAvatar(imgId ,new LogoCallback(logoView));
      if( img != null ){
        d = new ImageDrawable(img);
      }
    }
    if( d != null)logoView.setBackgroundDrawable( d );
  }

  void clearMembers()
  {
    // The list is emptied and the adapter notified before both are dropped, so the ListView does
    // not keep drawing stale rows.
    if(userList != null && userAdapter != null){
      userList.clear();
      userAdapter.notifyDataSetChanged();
    }
    userAdapter = null;
    userList = null;
  }

  void initViews()
  {
    ((CSShareLayout)findViewById(R.id.share_btn)).setListener(new UsersPortalProvider(this));

    nameView = (TextView)findViewById(R.id.name);
    descView = (TextView)findViewById(R.id.desc);
    numberView = (TextView)findViewById(R.id.number);
    logoView = findViewById(R.id.logo);

    if(circleName == null)circleName = "";
    nameView.setText(circleName);

    if(circleDesc == null)circleDesc = "";
    descView.setText(circleDesc);
    numberView.setText("");
    setupLogo();
    CircleInfoClickListener circleInfoListener =
      new CircleInfoClickListener(this);
    logoView.setOnClickListener(circleInfoListener);
    nameView.setOnClickListener(circleInfoListener);

    listView = (PullToRefreshListView)findViewById(R.id.list);
    listView.setOnItemClickListener(this);
    listView.setOnRefreshListener( new MembersPullRefreshListener(this));
    
    creatorDrawable = getResources().getDrawable( R.drawable.creator);
    managerDrawable = getResources().getDrawable( R.drawable.manager);

    loadingView = (LinearLayout)findViewById(R.id.loading);
    loadTextView = (TextView)findViewById(R.id.loadText);

    loadResultView = findViewById(R.id.load_result);
    retInfoView = (TextView)findViewById(R.id.ret_info);

    refreshView = findViewById(R.id.refresh);
    refreshListView = findViewById(R.id.refresh_list);
    MembersRefreshClickListener refreshListener = new MembersRefreshClickListener(this);
    refreshView.setOnClickListener( refreshListener );
    refreshListView.setOnClickListener( refreshListener );

    searchView = findViewById(R.id.search);
    keyView = (TextView)findViewById(R.id.key);
    searchView.setOnClickListener(new MemberSearchClickListener(this));
  }

  /**
   * Shows a result only when its "ret" is true. Cached and fresh replies both pass through here.
   */
  void showMembers(JSONObject membersResult)
  {
    try{
      if( membersResult != null && membersResult.getBoolean("ret") ){

        userList = new ArrayList<CircleMember>();
        // An empty adapter is set first. If "list" holds no members, the screen stays empty and
        // the count is left unchanged.
        userAdapter = new UserCardAdapter(this, userList);
        listView.setAdapter(userAdapter);

        // Every listed key must be present, or getString/getInt throws. The catch then only logs,
        // and none of the parsed members reach the screen.
        JSONArray members = membersResult.getJSONArray("list");
        JSONObject jo = null;
        if( members != null && members.length() > 0 ){
          userList = new ArrayList<CircleMember>();
          for(int i = 0; i < members.length(); i++){
            jo = members.getJSONObject(i);
            CircleMember u = new CircleMember();
            u.name = jo.getString("name");
            u.desc = jo.getString("desc");
            u.email = jo.getString("email");
            u.homeAddr = jo.getString("home_addr");
            u.phone = jo.getString("phone");
            u.qq = jo.getString("qq");
            u.uid = jo.getString("uid");
            u.flag = jo.getInt("flag");
            u.shortNum = jo.getString("short_num");
            u.txId = jo.getString("tx_id");

            // 0 = creator, 1 = manager
            if( u.flag == 0 ){
              u.roleIcon = getResources().getDrawable( R.drawable.creator );
            }else if ( u.flag == 1 ){
              u.roleIcon = getResources().getDrawable( R.drawable.manager );
            }else{
              u.roleIcon = null;
            }

            // loadAvatar returns a bitmap it can give at once. Otherwise the default avatar is
            // shown until UserAvatarCallback replaces it and refreshes the list.
            Bitmap img = imageLoader.loadAvatar(u.txId,new UserAvatarCallback(u));
            if( img == null )
              u.avatar = defaultAvatarDrawable;
            else
              u.avatar = new ImageDrawable(img);

            userList.add(u);
          }
          userAdapter = new UserCardAdapter(this, userList);
          listView.setAdapter(userAdapter);
          // The count is the array length plus the "人" suffix, so 12 members show "12人".
          numberView.setText(members.length() + "人");
          loadResultView.setVisibility(View.GONE);
        }
      }
    }catch(Exception e){
      Logger.log(logTag, e.getLocalizedMessage() + "");
    }
  }

  void handleMembersResult()
  {
    // The cache is written only after a successful parse path with "ret" true, so a failed reply
    // never overwrites the good cached list.
    JSONObject jo = membersResult;
    try{
      if( jo != null && jo.getBoolean("ret") ){
        showMembers(jo);
        String key = "my_circle_info:" + circleId + ":" + udid;
        dataCache.put(key, jo.toString(), "");
      }else if( jo != null && jo.optBoolean("not_have") ){
        retInfoView.setText("很奇怪，该通讯录居然没有成员！您是怎么进来的呢？");
        loadResultView.setVisibility(View.VISIBLE);
      }else{
        String msg = jo != null ? "原因:" + jo.getString("msg") : "";
        retInfoView.setText("无法获取通信录成员列表！" + msg);
        loadResultView.setVisibility(View.VISIBLE);
      }
    }catch(Exception e){
      Logger.log(logTag, e.getLocalizedMessage() + "");
      e.printStackTrace();
    }
  }

  final void requestMembers()
  {
    if( !membersLoading ){
      membersLoading = true;
      // The loading view is shown and any previous error text hidden before the request, so a
      // retry clears the old failure message.
      loadingView.setVisibility(View.VISIBLE);
      loadResultView.setVisibility(View.GONE);
      HttpAsyncClient client = new HttpAsyncClient(kvStore);
      // Parameters go as name/value pairs: cid is the circle and uid the current user.
      client.postByResource(R.string.circle_users_url, new MembersResponseListener(this), new Object[]{"cid",circleId,"uid",udid});
    }
  }

  @Override
  public void onItemClick(AdapterView<?> view, View item, int position, long id)
  {
    // the pull-to-refresh header takes the first position
    position -= 1;
    selectedPosition = position;
    // userList must match the adapter rows. After a header-adjusted click on row 3, get(2) returns
    // the third member.
    CircleMember user = userList.get(position);
    showUserInfo(user);
    if( userInfoDialog != null ){
      userInfoDialog.setButtonsVisibility(View.VISIBLE);
      userInfoDialog.show(); 
    }else{
      Logger.log(logTag, "userInfoDialog is null");
    }
  }

  void initUserInfoDialog()
  {
    // The info view is inflated once. showUserInfo then refills the same TextViews for each member
    // tapped.
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    userInfoView = LayoutInflater.from(this).inflate(R.layout.circle_user_info,null);
    dialogName = (TextView)userInfoView.findViewById(R.id.name);
    dialogDesc = (TextView)userInfoView.findViewById(R.id.desc);
    dialogPhone = (TextView)userInfoView.findViewById(R.id.phone);
    dialogShortNum = (TextView)userInfoView.findViewById(R.id.short_num);
    dialogQq = (TextView)userInfoView.findViewById(R.id.qq);
    dialogEmail = (TextView)userInfoView.findViewById(R.id.email);
    dialogHomeAddr = (TextView)userInfoView.findViewById(R.id.home_addr);
    manageView = userInfoView.findViewById(R.id.manage);
    userInfoDialog = MessageDialog.create(this);
    userInfoDialog.setTitle("查看通讯录");
    userInfoDialog.setBody(userInfoView);
  }

  void showUserInfo(CircleMember user)
  {
    if (user != null ) 
    {
      dialogName.setText(Html.fromHtml("<u>"+user.name+"</u>")); 
      dialogName.setOnClickListener(new MemberNameClickListener(this,user));
      dialogDesc.setText(user.desc);
      dialogPhone.setText(user.phone);

      String shortNum = "";
      // Null and empty short numbers both show as blank text.
      if( user.shortNum != null && !user.shortNum.equals("") )shortNum = user.shortNum;
      dialogShortNum.setText(shortNum);

      // Both buttons are added on every call, each bound to the member just tapped, with ids 1 and
      // 2.
      userInfoDialog.addButton("私信", 1, new MemberPrivateMsgListener(this, user));
      userInfoDialog.addButton("短信", 2, new SmsClickListener(this, user));
      manageView.setOnClickListener(new ManageClickListener(this,user));

      // The manage view is only ever made visible here. Because flag is fixed for the activity,
      // viewers with any other flag never see it.
      if( flag == 0 || flag == 1 )
        manageView.setVisibility(View.VISIBLE);

      dialogQq.setText(user.qq);
      dialogEmail.setText(user.email);
      dialogHomeAddr.setText(user.homeAddr);
    }
  }

  void showManageDialog(CircleMember user)
  {
    removeOnSuccess = false;
    String tip = "您是该通讯录管理员，可将该成员移出通讯录。";
    if( flag == 0) tip = "您是该通讯录创建者，可以将用户移出通讯录、设置管理员！";

    AlertDialog.Builder ab = new AlertDialog.Builder(this);

    ab.setTitle("管理用户：" + user.name)
      .setMessage(tip)
      .setPositiveButton("移除该成员", new RemoveMemberListener(this,user));

    // Only a creator (flag 0) gets a neutral button. It reads "set manager" for members whose flag
    // is neither 0 nor 1, and "cancel manager" for managers. Managers viewing anyone get only
    // remove and cancel.
    if( flag == 0 && user.flag != 0 && user.flag != 1){
      ab.setNeutralButton("设置管理员", new SetManagerListener(this, user));
    }else if( flag == 0 && user.flag == 1){
      ab.setNeutralButton("取消管理员", new CancelManagerListener(this, user));
    }

    ab.setNegativeButton("取消", new CancelClickListener(this))
      .create().show();

  }

  /**
   * Every value travels as a string. mid carries the acting user's udid, while uid names the
   * member being changed.
   */
  void requestCheckUser(String uid, String cid, String flag, String check)
  {
    if( !checkRequesting ){
      checkRequesting = true;
      HttpAsyncClient client = new HttpAsyncClient(kvStore);
      client.postByResource(R.string.check_user_url,
          new ManageResponseListener(this),
          new Object[]{"cid",cid,"uid",uid,"flag",flag,"check", check,"mid",udid});
    }
  }

  void handleManageResult()
  {
    try{
      JSONObject jo = manageResult;
      if( jo != null && jo.getBoolean("ret") ){
        Toast.makeText(this, "处理成功！", Toast.LENGTH_SHORT).show();
        // A local removal needs removeOnSuccess and a selectedPosition inside 0..size-1. For
        // example, with 5 members and position 3 the fourth row is dropped. Any other success,
        // such as a role change, reloads the list so role icons update.
        if( userList != null && userList.size() > selectedPosition && selectedPosition >= 0 && removeOnSuccess){
          userList.remove(selectedPosition);
          userAdapter.notifyDataSetChanged();
        }else{
          requestMembers();
        }
        // The info dialog closes only on success. On failure it stays open and a toast shows the
        // reason from "msg".
        userInfoDialog.dismiss();
      }else{
        String msg = jo != null ? "原因：" + jo.getString("msg") : "";
        Toast.makeText(this, "处理失败！" + msg, Toast.LENGTH_SHORT).show();
      }
    }catch(Exception e){
      Logger.log(logTag, e.getLocalizedMessage() + "");
    }
  }

  void filterUsers(String key)
  {

    // An empty or null key changes nothing, so earlier matched marks stay as they were.
    if( key != null && !key.equals("") ){
      if( userList != null && userList.size() > 0){

        CircleMember user = null;
        int targetPosition = -1;

        for(int i = 0; i < userList.size(); i++){
          user = userList.get(i);
          // indexOf matches any substring and is case-sensitive. A member with a null name is
          // simply marked unmatched.
          if(user.name != null &&  user.name.indexOf(key) >= 0) {
            user.matched = true;
            if(targetPosition < 0)targetPosition = i;
          }else{
            user.matched = false;
          }
        }
        // The adapter is notified so rows redraw with their new matched marks.
        userAdapter.notifyDataSetChanged();
        if( targetPosition >= 0 )
          listView.setSelection(targetPosition + 1);
        else
          Toast.makeText(this, "搜索结果为空！", Toast.LENGTH_SHORT).show();
      }
    }
  }

  void handleRequestResult()
  {
    try{
      JSONObject jo = requestResult;
      if( jo != null && jo.getBoolean("ret") ){
        Toast.makeText(this, "请求发送成功", Toast.LENGTH_SHORT).show();
      }else{
        boolean haveNoCard = false;
        // "have_no_card" is read in its own try, so a reply without it counts as false and ends in
        // the plain failure toast.
        try{
          if( jo != null && jo.getBoolean("have_no_card") )haveNoCard = true;
        }catch(Exception e){}

        if(haveNoCard){
          // When the user has no card, a dialog offers to go set one instead of showing only a
          // failure toast.
          AlertDialog.Builder ab = new AlertDialog.Builder(this);
          ab.setTitle(getResources().getString(R.string.need_set_card_title))
            .setMessage(getResources().getString(R.string.need_set_user_card_tips))
            .setPositiveButton("设置",new MemberCardSetListener(this))
            .setNegativeButton("取消", null)
            .create().show();
        }else{
          String msg = jo != null ? "原因:" + jo.getString("msg") : "";
          Toast.makeText(this, "请求发送失败！" + msg, Toast.LENGTH_SHORT).show();
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Bound to one member, so a late avatar reaches the right entry even when the list has been
   * rebuilt meanwhile.
   */
  public class UserAvatarCallback implements ImageCallback {

    CircleMember user = null;

    public UserAvatarCallback(CircleMember user){
      this.user = user; 
    }

    @Override
    public void onImageLoaded(Bitmap img){
      if( user != null ){
        if( img != null ){
          user.avatar = new ImageDrawable(img);
        }

        // The refresh is posted even when img is null. Posting through handler moves the list
        // redraw onto the handler's thread.
        handler.post(new MemberAvatarRefreshRunnable(CircleUsersActivity.this));

      }
    }
  }

  /**
   * Sets the logo background directly from onImageLoaded, with no handler post, and ignores a null
   * bitmap.
   */
  public class LogoCallback implements ImageCallback{

    View logoView = null;

    public LogoCallback(View logoView){
      this.logoView = logoView;
    }

    @Override
    public void onImageLoaded(Bitmap img){
      if( logoView != null ){
        if( img != null ){
          logoView.setBackgroundDrawable(new ImageDrawable(img));
        }
      }
    }
  }

}
