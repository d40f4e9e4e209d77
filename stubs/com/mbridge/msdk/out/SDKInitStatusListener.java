// Stand-in for the Mintegral (MBridge) SDK, which the registry does not serve: the initialisation callback.
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String errorMsg);
}
