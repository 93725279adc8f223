/**
 * Stand-in for the Baidu location SDK's LocationClientOption: not the real SDK; only the scan span
 * counts (under 1000 ms: one fix).
 */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
