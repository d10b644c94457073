// Stand-in for Baidu's LocationClient: the device here has no positioning, so it reports a fixed
// place read from the Java system properties location.lng, location.lat and location.addr
// (default 113.75, 23.05, 东莞市). Fixes reach the registered listeners on the main thread after
// requestLocation(), and every scan span (>= 1000 ms) while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LocationClient implements Runnable {

    private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener l) {
        listeners.add(l);
    }

    public void unRegisterLocationListener(BDLocationListener l) {
        listeners.remove(l);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public String getVersion() {
        return "stand-in";
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started)
            return;
        started = true;
        if (option.scanSpan >= 1000)
            handler.postDelayed(this, option.scanSpan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(this);
    }

    public int requestLocation() {
        if (!started)
            return 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                report();
            }
        });
        return 0;
    }

    /** The periodic fix. */
    @Override
    public void run() {
        if (!started)
            return;
        report();
        if (started)
            handler.postDelayed(this, option.scanSpan);
    }

    private void report() {
        BDLocation loc = new BDLocation(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                Double.parseDouble(System.getProperty("location.lat", "23.05")),
                Double.parseDouble(System.getProperty("location.lng", "113.75")),
                System.getProperty("location.addr", "东莞市"));
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
            l.onReceiveLocation(loc);
    }
}
