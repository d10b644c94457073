/*
 * Base class for this area's fragments. It supplies a context even before the fragment is
 * attached, and it puts child fragments in the host activity's fragment manager.
 */
package com.eltevio.dgc.activity.basic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.eltevio.dgc.MainApplication;

/**
 * 本区各页面碎片的基类
 */
public class BaseFragment extends Fragment {

    /** 所在的 Activity；还没挂上时用应用对象 */
    public Context getHostContext() {
        // Uses the application context while getActivity() is null, so callers need not check
        // whether the fragment is attached.
        return getActivity() != null ? getActivity() : MainApplication.getAppContext();
    }

    /** 这一版 support 库的 Fragment 没有子管理器，子页面放在所在 Activity 的管理器里 */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }
}
