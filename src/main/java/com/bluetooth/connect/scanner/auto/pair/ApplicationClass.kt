/*
 * Sets up app-wide services when the process starts. onCreate first initializes Firebase, then
 * stores the application in INSTANCE, then starts the Mintegral SDK with the app id and key from
 * string resources. That SDK reports its result later through the listener, which only logs it.
 */
package com.bluetooth.connect.scanner.auto.pair

import android.util.Log
import androidx.multidex.MultiDexApplication

import com.google.firebase.FirebaseApp
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener

class ApplicationClass : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)

        // INSTANCE is lateinit, so reading it before this line has run throws
        // UninitializedPropertyAccessException.
        INSTANCE = this

        // Mintegral (MBridge) SDK initialization
        val mBridgeSDK: MBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
        // The init call returns before setup finishes; success or failure arrives through the
        // listener callbacks below.
        mBridgeSDK
            .init(
                mBridgeSDK.getMBConfigurationMap(
                    getString(R.string.mb_bridge_app_id),
                    getString(R.string.mb_bridge_app_key)
                ), this, object : SDKInitStatusListener {
                    override fun onInitFail(errorMsg: String) {
                        Log.e("SDKInitStatusInitFail", errorMsg)
                    }

                    override fun onInitSuccess() {
                        Log.e("SDKInitStatus", "onInitSuccess")
                    }
                })
    }


    companion object {
        lateinit var INSTANCE: ApplicationClass
    }
}
