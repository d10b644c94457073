/*
 * Builds the home feed of hot posts: an XListView of posts whose header is an auto-scrolling image
 * carousel. onCreate opens an HttpCacheDb named by the "ibg_kind" string; on first view creation
 * the list is set up, cached carousel images and the cached first page are shown, and then posts
 * and carousel images are requested from the network. The page and isRefresh fields are shared
 * between the list's refresh and load-more callbacks and the asynchronous response handlers, which
 * use them to choose between replacing and appending data and to undo a failed page step. A
 * successful refresh response is written to the cache so the next start can show it before the
 * network answers. As the list scrolls, the carousel height shrinks and is restored.
 */
package com.eltevio.dgc.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltevio.dgc.ImageUrlBuilder;
import selnotia.lbbs.LbbsPostViewActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.HotListAdapter;
import com.eltevio.dgc.entity.HttpCacheEntity;
import com.eltevio.dgc.entity.MainImgsInfo;
import com.eltevio.dgc.entity.api.HomeHotApi;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.http.HttpClient;
import com.eltevio.dgc.widget.pager.ImgScrollLayout;
import com.ixmerel.tools.db.HttpCacheDb;
import com.ixmerel.tools.exception.DatabaseException;
import com.ixmerel.tools.exception.RequestError;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.util.Logger;
import com.ixmerel.tools.widget.listview.XListView;

import selnotia.koudaits.R;
import selnotia.log.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomeHotFragment extends BaseFragment implements XListView.OnXListViewListener {
    HttpCacheDb cacheDb;
    HotListAdapter adapter;
    XListView listView;
    private View headerView;
    /**
     * Set in initViews to a third of the screen width plus 30; for a 1080-pixel-wide screen that
     * is 1080 / 3 + 30 = 390.
     */
    private int imgScrollHeight;
    private final int pageSize = 10;
    int page = 0;
    /**
     * Starts as true so the first response replaces the adapter data and is written to the cache;
     * onLoadMore sets it to false and onRefresh sets it back.
     */
    boolean isRefresh = true;

    private ImgScrollLayout imgScrollLayout;
    private LinearLayout rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because initViews reads cacheDb through setImgScrollData
        // and loadCache.
        cacheDb = HttpCacheDb.getInstance(getHostContext(),getHostContext().getString(R.string.ibg_kind));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Setup and both requests run only when the view is first inflated; a later view creation
        // returns the same view without requesting again.
        if (rootView == null) {
            rootView = (LinearLayout) inflater.inflate(R.layout.fragment_home_hot,container,false);
            initViews();
            loadHotPosts();
            loadScrollImages();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 加载缓存中的热门列表
     */
    private void loadCache() {
        try {
            // Only the first stored HttpCacheEntity is read; it holds the raw JSON text that
            // loadHotPosts saved after a successful refresh.
            HttpCacheEntity entity = cacheDb.findFirst(HttpCacheEntity.class);
            if (entity != null) {
                Gson gson = new Gson();
                Logger.debug("cache:" + entity.getResult());
                HomeHotApi hotApi = gson.fromJson(entity.getResult(), HomeHotApi.class);
                // A cached response whose ret flag is false is ignored, leaving the list empty
                // until the network answers.
                if (hotApi.isRet()) {
                    adapter.setData(hotApi.getList(),hotApi.getAct_flag());
                }
            }
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.x_list_view);
        // The header is inflated without a parent, so its layout params come from the
        // setLayoutParams calls below.
        headerView = LayoutInflater.from(getHostContext()).inflate(R.layout.fragment_home_hot_imgscroll,null);
        imgScrollLayout = (ImgScrollLayout) headerView.findViewById(R.id.img_scroll_layout);
        imgScrollHeight = DisplayUtil.getScreenWidth(getActivity())/3 + 30;
        // The carousel starts at height 0, which hides it until setImgScrollData finds images to
        // show.
        imgScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
        listView.addHeaderView(headerView);
        // Passing null makes setImgScrollData read carousel images from the cache database instead
        // of the network.
        setImgScrollData(null);
        // The header is added before setAdapter is called, which older ListView versions require.
        adapter = new HotListAdapter(getHostContext());
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setDataError("加载中...");
        listView.setXListViewListener(this);
        listView.setXListViewUpDownListener(new XListView.OnUpDownListener() {
            @Override
            public void onScrollDown(int top) {

            }

            @Override
            public void onScrollUp(int top) {

            }

            @Override
            public void onScroll(int top) {
                // top is the list's scroll offset. Once it reaches minus the carousel height, the
                // height shrinks by |top| and is clamped at 0; for example with height 390 and top
                // -400, 390 + (-400) = -10 becomes 0. Any other offset restores the full
                // imgScrollHeight.
                if (top <= -imgScrollHeight) {
                    if (imgScrollLayout.getLayoutParams().height > 0) {
                        int height = imgScrollLayout.getLayoutParams().height + top;
                        if (height < 0)
                            height = 0;
                        imgScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    }
                }else {
                    if (imgScrollLayout.getLayoutParams().height < imgScrollHeight) {
                        imgScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgScrollHeight));
                    }
                }
            }

            @Override
            public void onCanInvisible(int top) {

            }

            @Override
            public void onCanVisible(int top) {

            }
        });
        // Runs after the adapter is attached, so cached posts appear at once and are replaced when
        // the refresh response arrives.
        loadCache();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listView exists here because onCreateView has already run initViews.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 列表前有刷新头和轮播图两个头部
                if (position - 2 >=0) {
                    Intent intent = new Intent(getHostContext(), LbbsPostViewActivity.class);
                    // The item index is position - 2, so position 2 opens the first post.
                    intent.putExtra("post_id", adapter.getItem(position - 2).getPost_id());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * The request carries index = page * pageSize, for example index 30 on page 3, with size 10.
     */
    private void loadHotPosts() {
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("ibg_kind",getHostContext().getString(R.string.ibg_kind),
                "need_img",true,
                "need_imgs",true,
                "need_whs","yes",
                "index",page * pageSize,
                "size",pageSize);
        final String url = ImageUrlBuilder.buildUrl(getHostContext(),R.string.get_hots_url);
        httpClient.send(HttpRequest.HttpMethod.POST,url,params,new CachedRequest<String>(){
            @Override
            public void onSuccess(HttpResponse2<String> responseInfo) {
                // The superclass handler runs first, before the body is parsed.
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                HomeHotApi hotApi = gson.fromJson(responseInfo.result, HomeHotApi.class);
                if (hotApi.isRet()) {
                    // Only refresh responses are cached, with the request URL stored as the volume
                    // value, so the cache always holds a first page rather than an appended one.
                    if (isRefresh) {
                        adapter.setData(hotApi.getList(),hotApi.getAct_flag());
                        listView.stopRefresh();
                        try {
                            HttpCacheEntity cacheEntity = cacheDb.findFirst(HttpCacheEntity.class);
                            if (cacheEntity==null) {
                                cacheEntity = new HttpCacheEntity();
                            }
                            cacheEntity.setResult(responseInfo.result);
                            cacheEntity.setVolume(url);
                            cacheDb.saveOrUpdate("volume=?",cacheEntity);
                        } catch (DatabaseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        adapter.appendData(hotApi.getList(),hotApi.getAct_flag());
                        listView.stopLoadMore();
                    }

                    // A page shorter than pageSize marks the end of the feed; for example 7 posts
                    // against a pageSize of 10 disables load-more and shows the no-more-data
                    // footer.
                    if (hotApi.getList().size() < pageSize) {
                        listView.setPullLoadEnable(false);
                        listView.showNoMoreData();
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }else{
                    // A response with ret false stops the refresh indicator, disables load-more
                    // and shows the server's message in the list.
                    listView.stopRefreshOnError();
                    listView.setPullLoadEnable(false);
                    listView.setDataError(hotApi.getMsg());
                }
            }

            @Override
            public void onFailure(RequestError error, String data) {
                super.onFailure(error, data);
                // A failed refresh only stops its indicator. A failed load-more steps page back,
                // so if loading page 2 fails page returns to 1 and the next load-more asks for
                // page 2 again.
                if (isRefresh) {
                    listView.stopRefreshOnError();
                } else {
                    page -= 1;
                    listView.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // adapter is assigned in initViews after imgScrollLayout, so a non-null adapter means the
        // carousel exists and can be started.
        if (adapter != null) {
            imgScrollLayout.startAutoScroll();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        // The same check guards stopping the carousel when the fragment stops.
        if (adapter != null) {
            imgScrollLayout.stopAutoScroll();
        }
        super.onStop();
    }

    /**
     * The carousel request sends only "s_ibg_kind". The response's "result" array is parsed into
     * MainImgsInfo objects, and only a non-empty list replaces the carousel, so an empty result
     * keeps the images already shown.
     */
    private void loadScrollImages() {
        HttpClient httpClient = new HttpClient();
        RequestParams params = new RequestParams();
        params.addParams("s_ibg_kind",getHostContext().getString(R.string.ibg_kind));
        String url = ImageUrlBuilder.buildUrl(getHostContext(),R.string.huashuo_main_tj_post_url);
        httpClient.send(HttpRequest.HttpMethod.POST,url,params,new CachedRequest<String>(){
            @Override
            public void onSuccess(HttpResponse2<String> responseInfo) {
                super.onSuccess(responseInfo);
                Gson gson = new Gson();
                ArrayList<MainImgsInfo> imgs = null;
                try {
                    imgs = gson.fromJson(new JSONObject(responseInfo.result).getJSONArray("result").toString(),
                            new TypeToken<ArrayList<MainImgsInfo>>() { }.getType());
                    if (imgs!=null && imgs.size() > 0) {
                        setImgScrollData(imgs);
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or has no "result" array, leaves the carousel
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * With null the images come from the cache database, and if it holds none the method returns
     * leaving the height as it was. A non-empty list sets the full height and an empty one
     * collapses it to 0. Titles and ids are then built in the same order as imgs; a null subject
     * becomes the text "null" through the string concatenation.
     */
    private void setImgScrollData(List<MainImgsInfo> imgs) {
        try {
            if (imgs == null) {
                imgs = cacheDb.findAll(MainImgsInfo.class);
                if (imgs == null || imgs.size() <= 0) {
                    return;
                }else{
                    imgScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,imgScrollHeight));
                }
            }else{
                if (imgs.size() > 0) {
                    imgScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgScrollHeight));
                }else{
                    imgScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0));
                }
            }
            List<String> idArray = new ArrayList<>();
            List<String> titleList = new ArrayList<>();
            for (int i=0;i < imgs.size();i++) {
                titleList.add(imgs.get(i).getSubject() + "");
                idArray.add(imgs.get(i).getImg_id());
            }
            if (imgs.size() > 0) {
                imgScrollLayout.setImages(imgs,titleList,idArray);
            }
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh reloads both the carousel and page 0, with load-more disabled until the
        // response decides whether more pages exist.
        page = 0;
        isRefresh = true;
        listView.setPullLoadEnable(false);
        loadScrollImages();
        loadHotPosts();
    }

    @Override
    public void onLoadMore() {
        page += 1;
        // Clearing isRefresh makes the response append to the list and roll page back if the
        // request fails.
        isRefresh = false;
        loadHotPosts();
    }
}
