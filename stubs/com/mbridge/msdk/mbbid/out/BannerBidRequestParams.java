// Stand-in for the Mintegral (MBridge) SDK: what a banner bid asks for.
package com.mbridge.msdk.mbbid.out;

public class BannerBidRequestParams {
    /** No bidder answers here, so the request is not kept. */
    public BannerBidRequestParams(String placementId, String unitId, int width, int height) {
    }
}
