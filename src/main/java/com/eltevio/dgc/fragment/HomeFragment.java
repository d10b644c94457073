/*
 * Builds the home screen as a row of scrolling tabs over a view pager, with one child fragment per
 * tab. Tabs are read from a local cache table of ScrollTabsEntity rows, with built-in defaults
 * when the table is empty, and setupTabs maps each tab's flag to a fragment and rebuilds the
 * pager. A POST for the server's navigation list then reconciles the table through
 * syncTabsWithNavi, and the tabs are rebuilt if anything changed. A drag-grid popup lets the user
 * reorder tabs, and saveTabOrder persists that order. HomeTabAdapter and NavToggleListener work
 * through this fragment's package-visible fields.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eltevio.dgc.ImageUrlBuilder;
import com.eltevio.dgc.MainActivity;
import com.eltevio.dgc.activity.basic.BaseFragment;
import com.eltevio.dgc.adapter.FragmentTabAdapter;
import com.eltevio.dgc.adapter.TabDragGridAdapter;
import com.eltevio.dgc.entity.NaviEntity;
import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.entity.api.NavigationEntity;
import com.eltevio.dgc.fragment.home.AudiosFragment;
import com.eltevio.dgc.fragment.home.HomeHotFragment;
import com.eltevio.dgc.fragment.home.PostsTabFragment;
import com.eltevio.dgc.util.http.CachedRequest;
import com.eltevio.dgc.util.http.HttpClient;
import com.ixmerel.tools.db.DbUpdateListener;
import com.ixmerel.tools.db.HttpCacheDb;
import com.ixmerel.tools.exception.DatabaseException;
import com.ixmerel.tools.http.HttpResponse2;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.request.HttpRequest;
import com.ixmerel.tools.util.Logger;
import com.ixmerel.tools.widget.ScrollingTabs;
import com.ixmerel.tools.widget.draggridview.DragGridView;

import selnotia.koudaits.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment{

    private LinearLayout rootLayout;
    private ScrollingTabs scrollingTabs;//自定义滑动tabs
    private FragmentTabAdapter pagerAdapter;//viewpager适配器
    private ViewPager viewPager;//viewpager
    private List<Fragment> fragments = new ArrayList<>();//装tab项的fragment

    RelativeLayout popWinHintLayout;//popwindow修改提示
    private TextView popWinFinishView;
    private LinearLayout navJtLayout;//导航栏上的上下箭头按钮
    ImageView navJtIcon;

    private PopupWindow popupWindow;//popupwindow
    List<ScrollTabsEntity> tabs;//滑动tab list
    HttpCacheDb dbHelper;//db帮助类

    /**
     * Opens the cache database named by the ibg_kind string at version 1 before any view exists,
     * because onCreateView reads tabs from it; the upgrade callback does nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建或更新表
        dbHelper = HttpCacheDb.create(getHostContext(), getHostContext().getString(R.string.ibg_kind), 1, new DbUpdateListener() {
            @Override
            public void onUpgrade(HttpCacheDb httpCacheDb, int oldVersion, int newVersion) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_home, container, false);
        // Order matters: rootLayout must be inflated before views are looked up, and tabs are
        // built from the cached table before the network call whose reply may rebuild them.
        initViews();//初始化各个view
        setupTabs();//btn tabs
        loadNavigation();//加载动态导航

        return rootLayout;
    }

    /**
     * Posts the site kind id to the navigation URL and, when the reply's ret flag is set, passes
     * its list to syncTabsWithNavi; no failure handling is added here.
     */
    private void loadNavigation(){
        HttpClient httpClient = new HttpClient();

        com.ixmerel.tools.http.RequestParams requestParams = new RequestParams();
        requestParams.addParams("s_ibg_kind", getString(R.string.ibg_kind));//站点id

        String url = ImageUrlBuilder.buildUrl(getHostContext(), R.string.pindao_navigation_url);
        httpClient.send(HttpRequest.HttpMethod.POST, url, requestParams, new CachedRequest<String>() {
            @Override
            public void onSuccess(HttpResponse2<String> stringHttpResponse) {
                super.onSuccess(stringHttpResponse);

                Gson gson = new Gson();
                NavigationEntity naviResultApi = gson.fromJson(stringHttpResponse.result, NavigationEntity.class);
                if (naviResultApi.isRet()) {
                    syncTabsWithNavi(naviResultApi.getList());
                }
            }
        });
    }

    /**
     * 初始化选项卡按钮
     */
    final void setupTabs() {
        // If the table cannot be created or read, the error is only logged and tabs keeps whatever
        // it held before.
        try {
            dbHelper.createTableIfNotExist(ScrollTabsEntity.class);
            tabs = dbHelper.findAll(ScrollTabsEntity.class);
        } catch (DatabaseException e) {
            Logger.error(e.getMessage(), e);
        }

        // An empty or missing table yields five default tabs with flags 1, 2, 3, 0 and -1; these
        // defaults are only held in memory and are not written to the table.
        if(tabs == null || tabs.size() <= 0){
            tabs = new ArrayList<>();
            String[] defaultFlags = new String[]{"1", "2", "3", "0", "-1"};
            String[] defaultNames = new String[]{"热点", "最新回复", "语音", "图片", "活动"};
            for(int i = 0; i < defaultFlags.length; i++){
                ScrollTabsEntity tab = new ScrollTabsEntity();
                tab.setFlag(defaultFlags[i]);
                tab.setTab_name(defaultNames[i]);

                tabs.add(tab);
            }
        }
        Logger.debug(tabs.size() + "-------------tabs------------------");
        // HomeTabAdapter uses tabCount to decide which positions get a name.
        tabCount = tabs.size();

        // Cleared so that a rebuild after a sync or a reorder does not append a second set of
        // pages.
        fragments.clear();
        for (int i = 0; i < tabCount; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("tab_name", tabs.get(i).getTab_name());
            BaseFragment fragment = null;

            String flag = tabs.get(i).getFlag();
            // A tab with a null flag gets no fragment, so fragments can end up shorter than tabs.
            if(flag != null){
                if(flag.equals("1")){//热点
                    fragment = new HomeHotFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }else if(flag.equals("3")){//语音
                    fragment = new AudiosFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }else if(flag.equals("2")){//最新回复
                    fragment = new PostsTabFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }else if(flag.equals("0")){//图片
                    // Flags 2, 0 and -1 all open a PostsTabFragment and differ only in the
                    // tab_name argument.
                    fragment = new PostsTabFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }else if(flag.equals("-1")){//活动
                    fragment = new PostsTabFragment();
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }else{
                    // Any other flag is treated as a server kind id; for example, flag "57" opens
                    // a PostsCollectionFragment with kind_id "57".
                    fragment = new PostsCollectionFragment();

                    bundle.putString("kind_id", tabs.get(i).getFlag());
                    fragment.setArguments(bundle);

                    fragments.add(fragment);
                }
            }
        }
        setupViewPager();
    }

    private void setupViewPager(){
        scrollingTabs = (ScrollingTabs) rootLayout.findViewById(R.id.scrolling_tabs);
        viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);
        // One adapter is kept across rebuilds and is handed the refreshed fragment list, then set
        // on the pager again.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
        }
        pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);

        //tab页切换监听
        scrollingTabs.setPageSelectedListener(new ScrollingTabs.TabPageSelectedListener() {
            @Override
            public void onPageSelected(int i) {
            }
        });
        // A new HomeTabAdapter is attached on every rebuild and reads names from the current tabs
        // list.
        scrollingTabs.setViewPager(viewPager);
        //设置tabs数据源
        scrollingTabs.setTabAdapter(new HomeTabAdapter(HomeFragment.this));
    }

    private void initViews(){
        popWinHintLayout = (RelativeLayout)rootLayout.findViewById(R.id.pop_win_hint);
        popWinFinishView = (TextView)rootLayout.findViewById(R.id.pop_win_hint_finish);
        // Resets the arrow icon and hides the hint bar even when no popup is showing, since
        // hidePopupWindow only does this while the popup is up.
        popWinFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow();
                navJtIcon.setBackgroundResource(R.drawable.home_tab_pop_jt);
                popWinHintLayout.setVisibility(View.GONE);
            }
        });

        navJtLayout = (LinearLayout) rootLayout.findViewById(R.id.home_nav_jt_ll);
        navJtIcon = (ImageView)rootLayout.findViewById(R.id.home_nav_jt_iv);

        navJtLayout.setOnClickListener(new NavToggleListener(this));
    }

    /**
     * Starts at 8, but setupTabs overwrites it with the real count before the pager and tab
     * adapter are set up.
     */
    int tabCount = 8;

    /**
     * 显示popupwindow
     */
    final void showPopupWindow(){
        // A full-screen popup is anchored under the tab strip, and MainActivity is told that it is
        // showing; the host activity is cast to MainActivity.
        View contentView = LayoutInflater.from(getHostContext()).inflate(R.layout.home_popupwindow_layout, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((MainActivity) getActivity()).setPopupShowing(true, popupWindow);

        DragGridView gv = (DragGridView) contentView.findViewById(R.id.dragGridView);
        // A press held for 500 ms starts a drag in the grid.
        gv.setDragResponseMS(500);//long press time, ms

        // The grid gets its own copy of the tab list, so the list the pager uses is untouched
        // until saveTabOrder stores a new order.
        popupTabs.clear();
        popupTabs.addAll(tabs);
        gv.setAdapter(new TabDragGridAdapter(getHostContext(), popupTabs, this, gv));

        popupWindow.showAsDropDown(scrollingTabs);
    }

    List<ScrollTabsEntity> popupTabs = new ArrayList<ScrollTabsEntity>();

    /**
     * 按编辑弹窗里拖好的顺序保存标签，再按新顺序重建页面
     */
    public void saveTabOrder(List<ScrollTabsEntity> ordered) {
        try {
            // Clears the table, then saves the new order; if saving throws after the clear, the
            // error is only logged and setupTabs rebuilds from whatever the table then holds,
            // falling back to the defaults if it is empty.
            dbHelper.clearTable(ScrollTabsEntity.class);
            dbHelper.saveList(ordered);
        } catch (DatabaseException e) {
            Logger.error(e.getMessage(), e);
        }
        setupTabs();
    }

    final boolean isPopupShowing(){
        return popupWindow != null && popupWindow.isShowing();
    }

    public void hidePopupWindow() {
        // Does nothing when no popup is up.
        if(isPopupShowing()) {

            navJtIcon.setBackgroundResource(R.drawable.home_tab_pop_jt);
            popWinHintLayout.setVisibility(View.GONE);

            popupWindow.dismiss();
            // Nulling the popup makes isPopupShowing false, and the next show creates a fresh
            // popup.
            popupWindow = null;

            ((MainActivity) getActivity()).setPopupShowing(false, null);
        }
    }

    /**
     * Moves the pager to the first tab whose flag matches; a flag with no match leaves the current
     * page as it is.
     */
    public void selectTab(String flag){
        for (int i=0;i<tabs.size();i++){
            if(tabs.get(i).getFlag().equals(flag)){
                viewPager.setCurrentItem(i);
                return;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * 与频道指示条进行同步
     */
    private void syncTabsWithNavi(List<NaviEntity> slist){
        // A LinkedHashMap keeps server order for tabs added later; a kind id that appears twice
        // keeps the last name.
        Map<String, String> naviMap = new LinkedHashMap<String, String>();

        for(int i=0;i < slist.size(); i++){
            String kindName = slist.get(i).getKind();
            if(kindName == null || kindName.equals("")){
                kindName = "未知名称";
            }
            naviMap.put(slist.get(i).getKind_id(), kindName);
        }

        boolean needRefresh = false;
        try {
            dbHelper.createTableIfNotExist(ScrollTabsEntity.class);
            List<ScrollTabsEntity> storedTabs = dbHelper.findAll(ScrollTabsEntity.class);
            for (int i=0;storedTabs != null && i<storedTabs.size();i++){

                // A stored tab whose flag is on the server is kept, or renamed if the name
                // differs; one absent from the server is deleted. For example, if the stored tabs
                // are 1 and 57 and the server sends 57 and 60, tab 1 is deleted, 57 is kept and 60
                // is added.
                if(naviMap.get(storedTabs.get(i).getFlag()) != null){
                    ScrollTabsEntity tab = storedTabs.get(i);
                    //两边都存在，但名称不同么？
                    if(!naviMap.get(tab.getFlag()).equals(tab.getTab_name())){
                        tab.setTab_name(naviMap.get(tab.getFlag()));
                        needRefresh = true;
                        dbHelper.saveOrUpdate(tab);

                        // Removing matched ids leaves only server kinds without a stored tab,
                        // which the next loop adds.
                        naviMap.remove(tab.getFlag());
                    }else{
                        naviMap.remove(tab.getFlag());
                    }
                }else{
                    //删除
                    needRefresh = true;
                    dbHelper.delete(storedTabs.get(i));
                }
            }

            //添加新的
            for (Map.Entry<String, String> entry : naviMap.entrySet())
            {
                ScrollTabsEntity newTab = new ScrollTabsEntity();
                newTab.setFlag(entry.getKey());
                newTab.setTab_name(entry.getValue());
                dbHelper.saveOrUpdate(newTab);

                needRefresh = true;
            }

        } catch (DatabaseException e) {
            // Changes made before a failure stay in the table, and needRefresh still decides
            // whether to rebuild.
            e.printStackTrace();
        }

        // Rebuilds only on change; setupTabs re-reads the updated table.
        if(needRefresh){
            setupTabs();
        }
    }

    /**
     * 清空子fragment管理者
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to null the support Fragment's private child fragment manager field
            // after detaching; a missing or inaccessible field is only logged.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            Logger.error(e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Logger.error(e.getMessage(), e);
        }
        catch( Throwable e )
        {
            Logger.error(e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
