/*
 * Shows a menu whose entries each open another activity: the user's card, friend requests, the
 * user list, nearby users, circle creation and the circle list. It also shows a badge for pending
 * friend requests. The badge follows the freq_cnt field of the JSON cached in kvStore under
 * "user_status", re-read on create and on every resume. Opening the request list hides the badge
 * and writes freq_cnt 0 back into that cache, so the badge stays hidden until a status with a
 * positive count is stored.
 */
package selnotia.sns;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import selnotia.basic.SelnotiaBaseActivity;
import selnotia.circle.CircleCreatorActivity;
import selnotia.circle.CircleListActivity;
import selnotia.circle.MyCardActivity;
import selnotia.koudaits.R;

import org.json.JSONObject;

public class UserFriendsMoreActivity extends SelnotiaBaseActivity {
  public static String LOG_TAG="UserFriendsMoreActivity-TAG";
  
  View myCardView,friendReqView, addFriendView, nearbyView;
  View createCircleView;
  View addCircleView = null;
  
  View reqNewsView = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	
	requestWindowFeature(Window.FEATURE_NO_TITLE);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

    setContentView(R.layout.user_friend_more);
    
    bindViews();
    
    refreshBadge();
  }
  
  void bindViews(){
    myCardView = findViewById(R.id.my_card_info);	  
	friendReqView = findViewById(R.id.friend_req_area);
	reqNewsView = findViewById(R.id.req_news);
	
	addFriendView = findViewById(R.id.add_friend);	
	nearbyView = findViewById(R.id.nearby_users);
	
	createCircleView = findViewById(R.id.create_circle);
	addCircleView = findViewById(R.id.add_circle);
	
	myCardView.setOnClickListener(new ActivityStarter(MyCardActivity.class));
	friendReqView.setOnClickListener(new ActivityStarter(UserFriendReqListActivity.class));	
	addFriendView.setOnClickListener(new ActivityStarter(UserListActivity.class));	
	nearbyView.setOnClickListener(new ActivityStarter(NearbyUsersActivity.class));
	
	createCircleView.setOnClickListener(new ActivityStarter(CircleCreatorActivity.class));
	addCircleView.setOnClickListener(new ActivityStarter(CircleListActivity.class));
  }
  
  @Override
  public void onResume(){
	  super.onResume();
	  
	  refreshBadge();
  }
  
  /**
   * With no cached status, or with one that will not parse, the badge keeps its current
   * visibility.
   */
  void refreshBadge(){
      String tmp = kvStore.getValue("user_status");		
      
      if(tmp != null){
      	try{
      		JSONObject json = new JSONObject(tmp); 
      		showFriendReqBadge(json);
      		
      	}catch(Exception e){
      		//
      	}
      }  	  
  }
  
  void showFriendReqBadge(JSONObject json){
	  if(json == null) return;
	  
	  try{
		  // A missing freq_cnt throws, leaving the badge unchanged.
		  int freq_cnt = json.getInt("freq_cnt");
		  
		  if(freq_cnt > 0 )
			reqNewsView.setVisibility(View.VISIBLE);
		  else reqNewsView.setVisibility(View.GONE);
		  
	  }catch(Exception e){
		  e.printStackTrace();
	  }
  }
  
  /**
   * Writing 0 back keeps the next refreshBadge in onResume from showing the badge again after
   * returning from the request list.
   */
  void clearFriendReqBadge(){
      String tmp = kvStore.getValue("user_status");		
      
      if(tmp != null){
      try{
		JSONObject json = new JSONObject(tmp); 
		json.put("freq_cnt",0);
		kvStore.put("user_status",json.toString(),"");
		
      }catch(Exception e){
  		//
      }
      }
  }
  
  /**
   * One listener class serves every menu entry, each holding the activity class it starts.
   */
  public class ActivityStarter implements View.OnClickListener{
      Class<?> targetActivity = null;
      public ActivityStarter(Class<?> c){
    	  super();
    	  targetActivity = c;
      }
      
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(UserFriendsMoreActivity.this, targetActivity);
		
        UserFriendsMoreActivity.this.startActivity(intent);
        
        // Only the friend request entry clears the badge, both on screen and in the cache.
        if(targetActivity.equals(UserFriendReqListActivity.class) ){
        	reqNewsView.setVisibility(View.GONE);
        	clearFriendReqBadge();
        }        		
	}    	  
    }	  
}
