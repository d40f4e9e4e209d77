/*
 * Handles activity results for MainActivityNewTabs. Kind 0 records an action through prefHelper
 * when the result is OK, and any other kind treats the result as an in-app update outcome.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction

class NewTabsResultCallback(
    val tabs: MainActivityNewTabs,
    val kind: Int,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> {
                // A canceled request records nothing.
                if (result.resultCode == Activity.RESULT_OK) {
                    val helper = tabs.prefHelper
                    helper?.recordAction()
                }
                return
            }
            else -> {
                val resultCode = result.resultCode
                // Only a non-OK code is acted on: it is logged under the "MainActivity" tag, and
                // checkForUpdate is called on the tabs activity.
                if (resultCode != Activity.RESULT_OK) {
                    val msg = "Update flow failed! Result code: $resultCode"
                    Log.d("MainActivity", msg)
                    tabs.checkForUpdate()
                }
                return
            }
        }
    }
}
