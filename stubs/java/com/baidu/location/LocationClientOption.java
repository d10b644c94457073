// Stand-in for Baidu's LocationClientOption: only the scan span (ms between periodic fixes, none
// below 1000) changes what the stand-in LocationClient does; the rest is accepted and ignored.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan;

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setAddrType(String type) {
    }

    public void setCoorType(String type) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String name) {
    }
}
