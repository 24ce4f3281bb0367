// Stand-in for Baidu location (com.baidu.location.LocationClient): server-backed positioning that cannot be had here.
// It reports no fix, unless a run sets one in the system property "baidu.location.fix" as
// "province,city,district,street,latitude,longitude"; then each requestLocation() hands that fix to the listeners.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public int requestLocation() {
        String fix = System.getProperty("baidu.location.fix");
        if (!started || fix == null) {
            return 1;
        }
        String[] p = fix.split(",", -1);
        BDLocation location = new BDLocation(p[0], p[1], p[2], p[3], Double.parseDouble(p[4]), Double.parseDouble(p[5]));
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
        return 0;
    }
}
