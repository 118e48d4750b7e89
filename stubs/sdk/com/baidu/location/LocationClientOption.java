// Stand-in for the Baidu location SDK: LocationClientOption, the request settings LocationClient reads.
package com.baidu.location;

/** Stand-in for Baidu's LocationClientOption. */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int timeOut = 12000;
    int scanSpan;
    String coorType = "gcj02";
    boolean needAddress;
    boolean needAltitude;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * This stub ignores the mode, unlike Baidu, where it chooses the positioning sources; here
     * only setOpenGps affects them.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setAddrType(String addrType) {
        this.needAddress = "all".equals(addrType);
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedAltitude(boolean needAltitude) {
        this.needAltitude = needAltitude;
    }
}
