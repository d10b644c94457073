/*
 * CSShareLayout calls this when sharing. It ignores the activity's circle and returns a portal for
 * the same inner page on every call.
 */
package selnotia.circle;

import selnotia.imgtext.InnerPage;
import selnotia.imgtext.PortalInfo;
import selnotia.widget.CSShareLayout;

/**
 * 分享按钮的传送门：指向“添加云通讯录”页面，收到的人可以从那里找到并加入通讯录。
 */
class UsersPortalProvider implements CSShareLayout.PortalInfoProvider {
    final CircleUsersActivity activity;

    UsersPortalProvider(CircleUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public PortalInfo getPortalInfo() {
        return InnerPage.buildItem("添加云通讯录");
    }
}
