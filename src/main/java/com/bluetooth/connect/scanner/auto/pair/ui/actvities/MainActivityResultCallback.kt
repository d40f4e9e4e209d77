/*
 * Receives two kinds of activity results for MainActivity. Kind 0 handles the Bluetooth enable
 * prompt, and any other kind handles the result of an in-app update flow.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction

class MainActivityResultCallback(
    val activity: MainActivity,
    val kind: Int,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            0 -> {
                // Canceling the enable prompt shows the Bluetooth-off
                // state.
                if (result.resultCode == Activity.RESULT_OK) {
                    val helper = activity.prefHelper
                    // prefHelper may be null, in which case nothing is recorded but the
                    // Bluetooth-on state is still shown.
                    helper?.recordAction()
                    activity.showBluetoothOn()
                } else {
                    activity.showBluetoothOff()
                }
                return
            }
            else -> {
                val resultCode = result.resultCode
                // RESULT_OK needs no action. Any other code, such as a canceled update, is logged
                // and checkForUpdate is called on the activity.
                if (resultCode != Activity.RESULT_OK) {
                    val msg = "Update flow failed! Result code: $resultCode"
                    Log.d("MainActivity", msg)
                    activity.checkForUpdate()
                }
                return
            }
        }
    }
}
