/*
 * Shows a channel-picking list built from the static pinDaoList, which a caller must fill before
 * starting this activity, since the adapter takes that list as it stands at creation. Taps go to
 * PinDaoItemClickListener and the title bar's return button to FinishClickListener. extraMap is
 * static and is shared by everything in the process that uses this class. Back finishes with an
 * exit animation.
 */
package selnotia.post;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;

import selnotia.koudaits.R;
import selnotia.pindao.PindaoInfo2;
import selnotia.widget.TitleSimpleLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPinDaoActivity extends Activity {

    private Context context;
    private TitleSimpleLayout titleBar;
    private ListView pinDaoListView;
    private PinDaoAdapter2 adapter;

    /**
     * Static, so its contents outlive any one instance of this screen.
     */
    public static Map<String,String> extraMap = new HashMap<String,String>();
    /**
     * Read once in onCreate; a null list at that point is handed to the adapter unchanged.
     */
    public static List<PindaoInfo2> pinDaoList;
    List<PindaoInfo2> pinDaoItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_pindao);
        context = this;

        titleBar = (TitleSimpleLayout) findViewById(R.id.title_area);
        titleBar.setTitle("选择频道");
        titleBar.setRetListener(new FinishClickListener(this));

        pinDaoListView = (ListView) findViewById(R.id.select_pindao_list);
        pinDaoListView.setOnItemClickListener(new PinDaoItemClickListener(this));

        // The instance field points to the same list object as the static one, with no copy made.
        pinDaoItems = pinDaoList;
        adapter = new PinDaoAdapter2(context,pinDaoItems);
        pinDaoListView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event finishes, with a custom exit animation; super still receives the
        // key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            this.overridePendingTransition(0, R.anim.dialog_exit);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
