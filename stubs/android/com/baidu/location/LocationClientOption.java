package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. The stand-in client reads none of them: it always takes
 * the device's last known fix and its address; they are kept so that callers set them as they would.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int millis) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int millis) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
