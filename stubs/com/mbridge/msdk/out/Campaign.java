// Stand-in for the Mintegral (MBridge) SDK: a native ad's content. No load fills, so none is ever made here.
package com.mbridge.msdk.out;

public class Campaign {
    private String appName;
    private String iconUrl;
    private int adchoiceSizeWidth;
    private int adchoiceSizeHeight;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getAdchoiceSizeWidth() {
        return adchoiceSizeWidth;
    }

    public int getAdchoiceSizeHeight() {
        return adchoiceSizeHeight;
    }
}
