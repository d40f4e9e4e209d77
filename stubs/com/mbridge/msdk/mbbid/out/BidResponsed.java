// Stand-in for the Mintegral (MBridge) SDK: a won bid (the SDK's own spelling). No bid is won here.
package com.mbridge.msdk.mbbid.out;

public class BidResponsed {
    private String bidToken;

    public String getBidToken() {
        return bidToken;
    }
}
