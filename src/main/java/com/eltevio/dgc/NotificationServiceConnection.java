/*
 * Logs connects and disconnects of the unread-count service; the binder it receives is not kept.
 */
package com.eltevio.dgc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixmerel.tools.util.Logger;

/**
 * 与未读数轮询服务的连接；服务自己轮询，这里只记日志
 */
class NotificationServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The IBinder is dropped, so nothing here calls into the service.
        Logger.log("notification service connected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.log("notification service disconnected");
    }
}
