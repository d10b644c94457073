// Stand-in for Baidu's BDLocation: one fix made by the stand-in LocationClient (a network fix with
// coordinates and address, no GPS data or POIs).
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    final String time;
    final double latitude;
    final double longitude;
    final String addr;

    BDLocation(String time, double latitude, double longitude, String addr) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addr = addr;
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return TypeNetWorkLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres: the setting is taken as exact. */
    public float getRadius() {
        return 0f;
    }

    public float getSpeed() {
        return 0f;
    }

    public int getSatelliteNumber() {
        return 0;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getAddrStr() {
        return addr;
    }

    public boolean hasPoi() {
        return false;
    }

    public String getPoi() {
        return null;
    }
}
