/*
 * Handles one feed page request for UserFeedsActivity, reading and writing the activity's list,
 * paging and view fields directly. onRequestStart records the current list size as the offset and
 * picks the full-screen or footer spinner; onParse turns the JSON list into FeedItems, appending
 * them on a normal load or prepending newer ones on a refresh; onResult then creates or refreshes
 * the adapter, updates footer and error views, and clears the refreshing flag. A pageIndex of -2
 * marks that no further pages exist.
 */
package selnotia.sns;

import android.os.Parcelable;
import android.view.View;

import selnotia.http.HttpRequester;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.Logger;
import selnotia.log.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class FeedLoadCallback implements HttpRequester.RequestListener {
	final UserFeedsActivity activity;

	FeedLoadCallback(UserFeedsActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onRequestStart() {			
		
		// An offset of 0 means a first load, which gets the full-screen spinner; any later page
		// gets the footer spinner.
		activity.feedOffset = activity.feedList!=null?activity.feedList.size():0;
		
		activity.loadResultView.setVisibility(View.GONE);
		activity.footerLoading.hideStatus();
		
		if(activity.feedOffset<=0){
			activity.loadingView.setVisibility(View.VISIBLE);				
		}
		else{				
			activity.loadingView.setVisibility(View.GONE);
			activity.footerLoading.showLoading();
		}	
	}

	@Override
	public boolean onParse(JSONObject res) {
		
		// savedPos counts items really prepended and later positions the list after a refresh;
		// resetting it first leaves 0 when the response fails.
		activity.savedPos = 0;
		
		try {
			if(res!=null&&res.getBoolean("ret")){
				JSONArray qlist=res.getJSONArray("list");
				
				activity.savedPos = qlist!=null?qlist.length():0;
				
				if(activity.feedList==null){					
					activity.feedList = new ArrayList<FeedItem>();
				}
				for(int i=0;i<qlist.length();i++){
					JSONObject obj=qlist.getJSONObject(i);					
					
					FeedItem info = new FeedItem();
					
					info.feedId = obj.getString("feed_id");
					info.userName = obj.getString("user_name");
					info.uid = obj.getString("uid");
					info.title = obj.getString("title");
					info.content = obj.getString("content");					
					info.locAddr = obj.getString("loc_addr");
					info.msg = obj.getString("msg");
					
					// readed is optional; without it the item keeps its default.
					if(obj.has("readed")){
						info.readed = obj.getBoolean("readed");
					}
					
					info.kindId = obj.getString("kind_id");
					info.kind = obj.getString("kind");
					
					info.saveTime = obj.getLong("save_time");
					info.txId = obj.getString("tx_id");
					
					// cs and tips are optional: a missing key throws and is swallowed. The other
					// keys use getString, so a missing one aborts the rest of the page into the
					// outer catch, keeping items already added.
					try{
						info.cs = obj.getString("cs");
					}
					catch(Exception e){}					
					try{
						info.tips = obj.getString("tips");
					}
					catch(Exception e){}
					
					info.avatarDrawable = new ImageDrawable(activity.imageLoader.loadAvatar(info.txId,new AvatarLoadCallback(this,info)));
					info.avatarDrawable = info.avatarDrawable == null ? new ImageDrawable(activity.imageLoader.defaultBitmap) : info.avatarDrawable;
					
					if(activity.refreshing){
						
						// only newer feeds than the current first one are prepended
						String lastFeedId=activity.feedList!=null&&activity.feedList.size()>0?activity.feedList.get(0).feedId:null;
						
						// Non-numeric ids count as 0. With first id "120", an incoming "125" is
						// prepended; lastFeedId is read again per item, so a following "124" is
						// compared with 125, dropped, and savedPos lowered by one, never below 0.
						int lastNumber = StringUtil.isNumeric(lastFeedId)?Integer.parseInt(lastFeedId):0;
						int currentNumber = StringUtil.isNumeric(info.feedId)?Integer.parseInt(info.feedId):0;
						
						if(currentNumber>lastNumber) {
							activity.feedList.add(0,info);
						}
						else{
							activity.savedPos --;
							activity.savedPos = activity.savedPos<=0?0:activity.savedPos;
							Logger.log(UserFeedsActivity.logTag,"error news:"+currentNumber+" last:"+lastFeedId);
						}						
					}
					else{
						activity.feedList.add(info);
					}								
				}
				
				// Paging advances only for appended pages. A short page means the end. With a page
				// size of 10, 7 items sets pageIndex to -2.
				if(!activity.refreshing){					
					if(qlist.length()<activity.pageSize){
						activity.pageIndex = -2;						
					}
					else{
						activity.pageIndex++;
					}
				}
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
		
		// Returns true even when the response failed or parsing threw; onResult decides what to
		// show from res.
		return true;
	}

	@Override
	public boolean onResult(JSONObject res) {		
		try {					
			
			activity.loadingView.setVisibility(View.GONE);			
			activity.footerLoading.hideStatus();
			
			if(res!=null&&res.getBoolean("ret")){										
				
				// The first successful load creates the adapter over feedList and selects the
				// first row after the header views.
				if(activity.feedAdapter==null){					
					activity.feedAdapter = new FeedItemAdapter(activity,activity.feedList);
					activity.listView.setAdapter(activity.feedAdapter);
					activity.listView.setSelection(activity.listView.getHeaderViewsCount());
					
					Logger.log(UserFeedsActivity.logTag,"feed_id:"+activity.titlePos);
				}
				else{					
					if(!activity.refreshing){						
						// On an appended page the list's scroll state is saved and restored around
						// the notify, so the visible position does not jump.
						Parcelable state=activity.listView.onSaveInstanceState();
						activity.feedAdapter.notifyDataSetChanged();
						activity.listView.onRestoreInstanceState(state);
					}
					else{					
						activity.feedAdapter.notifyDataSetChanged();
						// Selection lands below the prepended items: with 3 prepended and 1
						// header, position 4 is selected.
						activity.listView.setSelection(activity.savedPos+activity.listView.getHeaderViewsCount());
					}
				}	
				
				// "More" is offered only while pageIndex is not -2.
				if(activity.pageIndex != -2){
					activity.footerLoading.showLoadMore();
				}
				
				// optBoolean treats a missing not_have as false.
				if(res.optBoolean("not_have") && !activity.refreshing && activity.isLoggedInUser()){					
					activity.showStatus("您没有话说动态，"+activity.getString(R.string.other_users_feed));					
				}
			}
			else{								
				activity.footerLoading.hideStatus();

				// With an empty list, a failure shows the error panel, installs an adapter over
				// null (counted as zero rows) and hides the pull header; with items, not_have on a
				// normal load ends paging quietly and other failures show a footer error.
				if(activity.feedOffset<=0){							
					
					String info = res!=null?"原因："+res.getString("msg"):"";					
					activity.retInfoText.setText("无法获取话说动态！"+info);
					activity.loadResultView.setVisibility(View.VISIBLE);					
					activity.listView.setAdapter(new FeedItemAdapter(activity,null));					
					activity.listView.getHeadRefreshView().setVisibility(View.GONE);
				}
				else{	
					
					if(res!=null&&res.optBoolean("not_have") && !activity.refreshing){
						activity.pageIndex = -2;							
					}	
					else{
						
						String info = res!=null?"原因："+res.getString("msg"):"";						
						activity.footerLoading.showError("获取话说动态失败!"+info);
					}
				}									
			}			
		} catch (Exception e) {
			Logger.log(UserFeedsActivity.logTag,""+(e!=null?e.getLocalizedMessage():"null"));
		} finally{							
			// Refresh completion runs even after an exception, with scroll state saved and
			// restored around it, and refreshing is always cleared so the next load appends.
			if(activity.refreshing){		    		
				Parcelable state=activity.listView.onSaveInstanceState();
				activity.listView.onRefreshComplete();					
				activity.listView.onRestoreInstanceState(state);
			}	
			
			activity.refreshing=false;

			if (activity.cachedResult == null) {
				activity.saveHistoryDelayed();
			}
		}
		return true;
	}
}
