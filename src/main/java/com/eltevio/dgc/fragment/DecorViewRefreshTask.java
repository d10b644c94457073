/*
 * Runnable that asks the host activity's window decor view to redraw through postInvalidate, then
 * logs it; SuperLinkFragment posts it after starting a link load.
 */
package com.eltevio.dgc.fragment;

import com.ixmerel.tools.util.Logger;

class DecorViewRefreshTask implements Runnable {
    final SuperLinkFragment fragment;

    DecorViewRefreshTask(SuperLinkFragment superLinkFragment) {
        fragment = superLinkFragment;
    }

    @Override
    public void run() {
        fragment.getActivity().getWindow().getDecorView().postInvalidate();
        Logger.log("刷新");
    }
}
