// Stand-in for Baidu location (com.baidu.location.LocationClientOption): options are kept, nothing is located.
package com.baidu.location;

/**
 * Options are only stored here; unlike in the Baidu SDK, none of them changes how locating is
 * done.
 */
public class LocationClientOption {
    boolean openGps;
    String coorType;
    boolean needAddress;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
