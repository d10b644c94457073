/*
 * Shows a screen of channel groups, where each group is a row of the outer list and holds a nested
 * list of channel entries with a logo, a description and a follow toggle. onCreate sets up the
 * image loader, title bar, HTTP requester and a cacher over kvStore, then starts an AsyncJsonTask
 * 100 ms later. Group JSON (loadFromCache reads it from kvStore under CACHE_KEY) goes through
 * processTabJson into the shared tabs list, using parseItems for each group's entries. showTabs
 * then wraps tabs in a PindaoTabAdapter and posts ShowTabsRunnable to the handler. Logos arrive
 * later through LogoCallback, which refreshes the outer adapter, and pressing back broadcasts a
 * save request.
 */
package selnotia.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import selnotia.adapter.CacheEntry;
import selnotia.basic.SelnotiaBaseActivity;
import selnotia.http.HttpRequester;
import selnotia.image.CutImageLoader;
import selnotia.image.ImageCallback;
import selnotia.image.ImageDrawable;
import selnotia.koudaits.R;
import selnotia.log.AsyncJsonTask;
import selnotia.log.ListViewUtil;
import selnotia.log.Logger;
import selnotia.pindao.PindaoInfo2;
import selnotia.pindao.PindaoInfoCacher;
import selnotia.pindao.PindaoInfoParser;
import selnotia.pindao.PindaoItem;
import selnotia.widget.TitleSimpleLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DFMHPindaoJiaActivity  extends SelnotiaBaseActivity {

    ListView   listView = null;

    public static String TAG = "DGCPindaoJiaActivity-TAG";
    public static String CACHE_KEY = "dgc_pindao_jia_cache_key";

    /**
     * One channel group: its id, whether its nested list is shown, and its parsed entries;
     * expanded starts true, so every group is open when first drawn.
     */
    class TabInfo {
        public String tabId = null;
        public boolean  expanded = true;
        public  ArrayList<PindaoItem>  items = null;
    }

    /**
     * Replaced by processTabJson, read by PindaoTabAdapter; showTabs turns a null value into an
     * empty list before use.
     */
    ArrayList<TabInfo>  tabs = null;

    PindaoTabAdapter   tabAdapter = null;

    int offset = 0;
    int limit  = 10;
    int index  = 0;

    int urlResId = R.string.bbs_hot_kinds_url;

    CutImageLoader   imageLoader  = null;

    PindaoInfoParser  parser = null;
    PindaoInfoCacher  cacher = null;

    TitleSimpleLayout   titleLayout = null;

    /**
     * Created with the activity, so it is bound to the Looper of the thread that constructs the
     * activity, and posts made through it run there.
     */
    Handler  handler = new Handler();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);


        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.dgc_pindao_jia__tablist);

        imageLoader = new CutImageLoader(this,120,120);

        initTitle();
        initListView();

        HttpRequester   requester = new HttpRequester(this);

        // Must exist before parseItems runs, because parseItems asks it whether each channel is
        // already followed.
        cacher = new PindaoInfoCacher(this,kvStore,imageLoader,false,null,null);

        // the pindao list is requested shortly after the screen is set up
        AsyncJsonTask   asyncTask = new AsyncJsonTask (new InitPindaoJiaRunnable(this), new PindaoListRunnable(this, requester));

        // The task is not started inline; it is handed to DelayedStartRunnable and run 100 ms
        // after onCreate returns.
        new Handler().postDelayed(new DelayedStartRunnable(this, asyncTask),100);

    }

    void initListView () {
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void onBackPressed () {
        // The broadcast is sent before super.onBackPressed finishes the activity.
        sendSaveBroadcast();

        super.onBackPressed();
    }

    void sendSaveBroadcast() {
        // The action name comes from a string resource; receivers can tell this request apart by
        // the extra op set to "save".
        Intent intent = new Intent(getString(R.string.pindao_list_need_refresh));
        intent.putExtra("op","save");
        sendBroadcast(intent);
    }


    void initTitle () {
        titleLayout = (TitleSimpleLayout) findViewById(R.id.title_area);

        titleLayout.setOPListener(new OnOpClickListener(this));
        titleLayout.setRetListener(new OnRetClickListener(this));

        titleLayout.setOPDrawable(R.drawable.dgc_title_search_selector);

        titleLayout.setButtonsVisible(true,true);
        titleLayout.setTitle(getString(R.string.dgc_pindao_jia_title));
    }



    void loadFromCache () {
        String str = kvStore.getValue(CACHE_KEY);
        Logger.debug(str,"getPindaoListFromCache() str=" + str);
        // If the stored value is absent or not valid JSON, the constructor throws, the exception
        // is only printed, and showTabs is never reached.
        try {
            JSONObject  json = new JSONObject(str);
            processTabJson(json);
            showTabs();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void  processTabJson (JSONObject json) {
        // A null object or a failure flag returns before tabs is reset, so whatever groups were
        // already loaded stay in place.
        if (json == null) {
            return;
        }
        if ( json != null && ( json.has("session_failed") || json.has("connect_failed") )) {
            Logger.debug(TAG, "processTabJson() connectd failed! json=" + json);
            return;
        }

        // Reset happens before "ret" is checked, so a response with ret false leaves an empty list
        // rather than the old one.
        tabs = new ArrayList<TabInfo>();
        JSONArray arr = null;

        try {
            if ( json == null || !json.getBoolean("ret") ) return;

            arr = json.getJSONArray("list");

            // Any bad entry ends the whole loop: for a list of two groups where the second lacks
            // "tab_id", the first is kept and tabs holds one group.
            for (int i = 0; arr != null && i < arr.length(); ++i) {
                JSONObject item = arr.getJSONObject(i);
                TabInfo tab = new TabInfo();
                tab.tabId  = item.getString("tab_id");
                tab.items  = parseItems(item.getJSONArray("pd_list"));
                tabs.add(tab);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Static and independent of any activity state; the callback receives the runnable, and the
     * method returns true whatever happens to the request.
     */
    public static boolean requestPindaoList (HttpRequester requester,Runnable  runnable) {
        requester.setListener(new TabListCallback (requester,runnable));
        requester.request(R.string.dgc_pindao_list_url);
        return true;
    }

    void showTabs () {
        if (tabs == null) tabs = new ArrayList<TabInfo>();

        // The adapter is built here, but it is handed on through ShowTabsRunnable, which runs on
        // the handler's thread after this method returns.
        tabAdapter = new PindaoTabAdapter(this,tabs);

        handler.post(new ShowTabsRunnable(this));


    }


    /**
     * Depends on the cacher and imageLoader fields set in onCreate; an empty or null array yields
     * an empty list, never null.
     */
    public ArrayList<PindaoItem> parseItems (JSONArray  arr) {

        ArrayList<PindaoItem> items = new ArrayList<PindaoItem>();

        if (arr == null || arr.length() <= 0) return items;

        for (int i = 0; i < arr.length(); ++i) {
            // Each entry has its own try, so a missing "id", "img_id", "kind" or "user_num" drops
            // only that entry.
            try {
                PindaoItem item = new PindaoItem();
                PindaoInfo2 info = new PindaoInfo2();
                JSONObject it = arr.getJSONObject(i);

                info.id = it.getString("id");
                info.imgId  = it.getString("img_id");
                info.kind   = "huashuo_pd";
                info.json   = it;
                info.title  = it.getString("kind");

                item.info   = info;

                // "addr" is optional and its absence is logged; "desc" below is optional and
                // ignored silently, leaving it null.
                try {
                    item.addr   = it.getString("addr");
                }
                catch (Exception exx) {
                    exx.printStackTrace();
                }
                try {
                    item.desc = it.getString("desc");
                }
                catch (Exception exx) { }
                item.title   = it.getString("kind");
                item.status = 0;
                // Followed when the cacher already holds this id under the fixed kind
                // "huashuo_pd".
                item.followed = cacher.indexOfItem(info.id, "huashuo_pd") >= 0;
                // An img_id of "0" or null gives no logo and starts no load; otherwise the
                // loader's immediate result is wrapped, and LogoCallback later replaces item.logo.
                item.logo = (info.imgId == null || info.imgId.equals("0")) ? null :
                            new ImageDrawable (imageLoader.loadImage(info.imgId,new LogoCallback(item)));
                // The icon keeps this first drawable; LogoCallback updates only item.logo, not
                // info.icon.
                info.icon  = item.logo;

                item.userNum = it.getInt("user_num");

                items.add(item);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return items;
    }


    /**
     * Adapter for one group's nested list; its own cacher field shadows the activity's and is set
     * from the constructor.
     */
    public class PindaoJiaAdapter extends BaseAdapter {
        public String TAG = "DGCPindaoJiaAdapter-TAG";

        protected Context context;
        protected ArrayList<PindaoItem>  items;
        protected  LayoutInflater   inflater;
        protected PindaoInfoCacher cacher = null;

        protected boolean  loading = false;

        public PindaoJiaAdapter (Context ctx,ArrayList<PindaoItem>  itms, PindaoInfoCacher c) {
            context   = ctx;
            items     = itms;
            inflater  = LayoutInflater.from(ctx);
            setCacher(c);
        }

        public void setCacher(PindaoInfoCacher cacher) {
            this.cacher = cacher;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder   holder;



            PindaoItem info  = items.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dgc_pindao_jia_item,null);

                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.logo      = (ImageView) convertView.findViewById(R.id.logo);
                holder.focusText = (TextView) convertView.findViewById(R.id.focus);
                holder.focusTipsText = (TextView) convertView.findViewById(R.id.focus_tips);
                holder.focusArea = convertView.findViewById(R.id.focus_area);
                holder.infoText = (TextView) convertView.findViewById(R.id.info);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // String concatenation shows a null title as the text "null" instead of throwing.
            holder.titleText.setText("" + info.title);
            holder.infoText.setText(info.desc == null ? "" : info.desc);
            holder.logo.setBackgroundDrawable(info.logo);

            // A new listener is attached on every bind, so a recycled row always carries its
            // current position and holder.
            holder.focusArea.setOnClickListener(new PinDaoToggleClickListener (this,position,holder));


            bindFocusState(holder,info.followed);


            return convertView;

        }

        /**
         * Followed entries get the remove icon and the followed label in gray; others get the add
         * icon and the follow prompt in blue.
         */
        void  bindFocusState (ViewHolder holder, boolean subed) {
            if ( subed ) {
                holder.focusText.setBackgroundResource(R.drawable.dgc_pindao_del_icon);
                holder.focusTipsText.setText("已关注");
                holder.focusTipsText.setTextColor(context.getResources().getColor(R.drawable.dgc_pindao_jia_gray));
            } else {
                holder.focusText.setBackgroundResource(R.drawable.dgc_pindao_jia_icon);
                holder.focusTipsText.setText("关注");
                holder.focusTipsText.setTextColor(context.getResources().getColor(R.drawable.dgc_comm_blue));
            }
        }

        class ViewHolder {

            ImageView logo  = null;
            TextView focusText = null;
            View    focusArea = null;

            TextView  focusTipsText = null;
            TextView  titleText   = null;
            TextView  infoText = null;

            private ViewHolder() {}

        }

    }

    /**
     * Outer adapter: one row per group, each row holding a nested ListView that is filled only
     * while the group is expanded.
     */
    public class PindaoTabAdapter extends BaseAdapter {
        public String TAG = "PindaoTDAdapter-TAG";

        protected Context context;
        protected ArrayList<TabInfo>   tabs;

        LayoutInflater inflater = null;

        int arrowDownRes  = R.drawable.dgc_friend_arrow_down;
        int arrowRightRes = R.drawable.dgc_friend_arrow_right;

        public PindaoTabAdapter (Context ctx,ArrayList<TabInfo> tabList) {
            context = ctx;
            tabs    = tabList;

            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TabInfo   tab  = tabs.get(position);
            TabHolder   holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dfmh_pindao_tab_item,null);

                holder = new TabHolder();

                holder.listView = (ListView) convertView.findViewById(R.id.listview);

                convertView.setTag(holder);
            }
            else {
                holder = (TabHolder) convertView.getTag();
            }

            final ListView  list = holder.listView;
            final int  size = tab.items == null ?  0 : tab.items.size();

            if (tab.expanded) {
                // A fresh nested adapter is built on every bind, using the activity's cacher, so
                // changes to tab.items or follow state show up after notifyDataSetChanged.
                PindaoJiaAdapter    adapter = new PindaoJiaAdapter(context,tab.items,cacher);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new TabItemClickListener(this,tab));
                // Called after the new adapter is attached, so it works on this group's rows.
                ListViewUtil.setListViewHeight(list);
                list.setVisibility(View.VISIBLE);
            }
            else {
                // A collapsed row keeps whatever adapter the recycled view had before; it is only
                // hidden.
                list.setVisibility(View.GONE);
            }

            // Repeats the visibility decision made above from the same expanded flag.
            updateVisibility(list,tab);

            return convertView;
        }

        void updateVisibility (ListView list, TabInfo tab) {
            if (tab.expanded) list.setVisibility(View.VISIBLE);
            else  list.setVisibility(View.GONE);
        }

        private class TabHolder {
            ListView   listView = null;
        }
    }


    /**
     * Receives the loaded logo for one item; cacheEntry is only touched when it has been set.
     */
    class LogoCallback implements ImageCallback {

        PindaoItem    info = null;

        CacheEntry cacheEntry = null;

        public  LogoCallback (PindaoItem it) {
            info = it;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            // A failed load clears the logo and does not refresh the list, so the row keeps its
            // current drawable until the next rebind.
            if ( bitmap == null ) {

                if (info != null) {
                    info.logo = null;
                }

                if (cacheEntry != null) {
                    cacheEntry.drawable = null;
                }
            }
            else {
                if (info != null)
                    info.logo = new ImageDrawable(bitmap);

                if (cacheEntry != null) {
                    cacheEntry.drawable = new ImageDrawable(bitmap);
                }

                // The outer adapter is refreshed only once showTabs has created it; loads that
                // finish earlier just set item.logo, which is used when the rows are first bound.
                if ( tabAdapter != null && info != null )
                {
                    tabAdapter.notifyDataSetChanged();
                }

            }
        }
    }

}
