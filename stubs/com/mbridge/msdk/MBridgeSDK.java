// Stand-in for the Mintegral (MBridge) SDK, which the registry does not serve: initialisation only.
// It reports success to the listener.
package com.mbridge.msdk;

import android.content.Context;

import com.mbridge.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    public static final String APP_ID = "appId";
    public static final String APP_KEY = "appKey";

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    /**
     * This always succeeds at once, on the calling thread; the real SDK can report onInitFail.
     */
    public void init(Map<String, String> map, Context context, SDKInitStatusListener listener) {
        if (listener != null) listener.onInitSuccess();
    }
}
