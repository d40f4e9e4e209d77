// Stand-in for the Mintegral (MBridge) SDK: a banner's size type, width and height.
package com.mbridge.msdk.out;

public class BannerSize {
    /** No banner is ever shown here, so the size is not kept. */
    public BannerSize(int type, int width, int height) {
    }
}
