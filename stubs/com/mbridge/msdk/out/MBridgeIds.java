// Stand-in for the Mintegral (MBridge) SDK: the ids of the ad an event is about.
package com.mbridge.msdk.out;

public class MBridgeIds {
}
