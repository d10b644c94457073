/*
 * Maps in-app page names and numeric ids to Activity classes and opens them from portal items.
 * Three parallel static arrays feed two maps through initMaps, which must run before buildItem,
 * pageIdOf or createIntent can find anything. buildItem stores the id as a string with the name as
 * content. onClick turns that id back into an Intent and adds user_start plus extras for some
 * pages. buildIntent always returns null, so only onClick leads to a page.
 */
package selnotia.imgtext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;

import java.util.HashMap;

public class InnerPage extends PortalEntry 
{
	protected static String title = "页面";

	/**
	 * Both maps stay empty until initMaps fills them.
	 */
	protected static HashMap<Integer, Class<?> > idToPage = new HashMap<Integer, Class<?> >();
	protected static HashMap<String, Integer > nameToId = new HashMap<String, Integer >();

	/**
	 * Paired by index with pageIds, so entry i opens the page pageIds[i]. One class can sit under
	 * several ids, for example the creator activity under both 111 and 113.
	 */
	protected static final Class<?>[] pageClasses =
	{
		selnotia.basic.UserHomeActivity.class, //101
		selnotia.pindao.PindaoActivity.class, //103
		selnotia.basic.WhiteActivity.class, //107
		selnotia.pindao.PindaoJiaCommFuncActivity.class, //108
		selnotia.pindao.PindaoJiaLifeFuncActivity.class, //109
		selnotia.pindao.PindaoKindSelectActivity.class, //110
		selnotia.pindao.PindaoHuashuoCreatorActivity.class, // 111
		selnotia.pindao.PindaoHotListActivity.class, // 112
    selnotia.pindao.PindaoHuashuoCreatorActivity.class, // 113
    selnotia.lbbs.LbbsUserPostsActivity.class, // 114
    selnotia.lbbs.LbbsUserReplyPostsActivity.class, // 115
		selnotia.lbbs.LbbsUserPostsActivity.class, // 117
    selnotia.lbbs.LbbsUserReplyPostsActivity.class, // 119
    selnotia.sns.NearbyUsersActivity.class, // 120
		selnotia.sns.UserCsHistoryActivity.class ,//125
    selnotia.sns.UserFeedsActivity.class, //130
    selnotia.sns.UserSysMsgActivity.class, //135
		selnotia.koudaits.HuashuoMainActivity.class, // 137
    selnotia.basic.MoreInfoActivity.class, // 145
    selnotia.circle.CircleListActivity.class, //149
    selnotia.circle.CircleCreatorActivity.class, //153
    selnotia.lbbs.LbbsNewsActivity.class, //155
    selnotia.pindao.PindaoJiaHuashuoActivity.class, //160
    selnotia.pindao.PindaoTjActivity.class, //165
    selnotia.pindao.PindaoNearbyListActivity.class, //169
    selnotia.koudaits.HuashuoShequnNearbyActivity.class, //180
    selnotia.lbbs.LbbsLastPostsActivity.class, //185
    selnotia.lbbs.LbbsHotPostsActivity.class, //190
    selnotia.koudaits.HuashuoNearbyFeedsActivity.class //195
	};

	/**
	 * Holds 30 ids against 29 classes and 29 names, so the last id, 200, gets neither.
	 */
	protected static final int[] pageIds =
	{
		101, 103, 107, 108, 109, 110, 111, 112, 113, 114, 115, 117, 119, 120, 125, 130, 135, 137, 145, 149, 153, 155, 160, 165, 169, 180, 185, 190, 195, 200
	};

	protected static final String[] pageNames =
	{
		"个人中心" , "频道", "首页", "常用功能", "生活频道", "关注频道", "创建话说频道", "热门频道", "推荐频道", //9
    "我话我说", "我的参与", "他的话说", "他的参与", "附近的人", "浏览历史", "话说动态", "系统消息",  // 8 
    "推荐关注", "关于话说",  //2
    "添加云通讯录", "创建云通讯录", //2
    "频道动态", "关注话说频道", "推荐频道", "附近的频道", //4
    "附近的社群",  //1
    "最新互动", "热门话题", "附近的动态" //3
	};

	public InnerPage(){
		super();
	}

	public InnerPage( TextView tv , PortalInfo pi , int ps , int pe )
	{
		super( tv , pi, ps , pe );
	}
	
	public static void initMaps()
	{
		// Each loop stops at the shorter array, so ids without a class or name are skipped.
		for( int i = 0 ; i < pageIds.length && i < pageClasses.length ; i++ ){
			idToPage.put( pageIds[i] , pageClasses[i] );
		}

		// A repeated name keeps its later id. "推荐频道" appears at index 8 (113) and again at index
		// 23 (165), so it maps to 165.
		for( int i = 0 ; i < pageIds.length && i < pageNames.length ; i++ ){
			nameToId.put( pageNames[i] , pageIds[i] );
		}
	}

	public static Intent createIntent( Context c , String pageId )
	{
		Intent ret = null;

		// A null or empty id gives null.
		if( !StringUtil.isNotEmpty( pageId )){
			return ret;
		}

		// A non-numeric id makes parseInt throw NumberFormatException, which is not caught here.
		int pi = Integer.parseInt( pageId );

		Class cl = idToPage.get( pi );

		if( cl == null ){
			return ret;
		}

		ret = new Intent( c , cl );

		return ret;
	}

	@Override
	public PortalEntry newInstance( TextView tv , PortalInfo pi , int ps , int pe )
	{
		return new InnerPage( tv , pi , ps , pe );
	}

	@Override
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Returns -1 for an unmapped name, and for every name before initMaps has run.
	 */
	public static int pageIdOf( String searchName )
	{
		Integer i = nameToId.get( searchName );
		
		if( i == null )
			return -1;
			
		return i.intValue();
	}
	
	public static PortalInfo buildItem( String pageName )
	{
		Integer i = nameToId.get( pageName );
		
		if( i == null ){
			return null;
		}
		
		// For example, "频道" gives an item with id "103".
		return new PortalInfo( title , "" + i.intValue() , pageName );
	}

	@Override
	public void onClick( View tv )
	{
    Logger.log( "CSInnerPage-TAG", "into onClick!" );

		if( this.portalInfo == null || this.textView == null ||
				!( this.textView.getContext() instanceof Activity )){
			return;
		}

			Activity a = (Activity)textView.getContext();

		Intent l = InnerPage.createIntent( a , this.portalInfo.id );

		if( l == null ){
			Toast.makeText( this.textView.getContext(), 
					this.textView.getContext().getString( R.string.cs_unexist ) , Toast.LENGTH_SHORT ).show();
		} else {
			l.putExtra("user_start", true);

			// For these two pages the content is split at dots, with the name at index 1 and the
			// uid at index 2. Content with fewer than three parts sends no user extras.
			if( this.portalInfo.id.equals( "" + pageIdOf( "他的话说" )) ||
					this.portalInfo.id.equals( "" + pageIdOf( "他的参与" ))){
				String[] strs = this.portalInfo.content.split("\\."); 

        Logger.log( "CSInnerPage-TAG", "strs:" + strs );

				if( strs != null && strs.length >= 3 ){
					l.putExtra("uid", strs[2]);
					l.putExtra("name", strs[1]);
				}
			} 

			// Because the name is repeated, this compares against 165, not 113.
			if( this.portalInfo.id.equals( "" + pageIdOf( "推荐频道" ))){
				l.putExtra("loc", "false");
			} 

			a.startActivity( l );
		} 
	}

	@Override
	public Intent buildIntent()
	{
			return null;
	}
}
