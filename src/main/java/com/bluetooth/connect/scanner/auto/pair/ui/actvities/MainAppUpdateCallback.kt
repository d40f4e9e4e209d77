/*
 * Acts on the AppUpdateInfo returned to MainActivity by starting an immediate update flow through
 * the activity's appUpdateManager and intentSenderLauncher. Kind 0 relaunches an update already in
 * progress. Any other kind starts a new one when the store reports an update available and allows
 * the immediate type. In both kinds the flow's result goes to intentSenderLauncher. Any exception
 * from starting the flow is printed and swallowed, leaving the activity running without the
 * update.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class MainAppUpdateCallback(
    val activity: MainActivity,
    val kind: Int,
) : Function1<AppUpdateInfo, Unit> {
    override fun invoke(info: AppUpdateInfo) {
        when (kind) {
            0 -> {
                // While the store reports one in progress, an immediate
                // update that was left is relaunched.
                if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // No isUpdateTypeAllowed check is made here; only the in-progress state gates
                    // the relaunch.
                    try {
                        val appUpdateManager = activity.appUpdateManager
                        val intentSender = activity.intentSenderLauncher
                        // AppUpdateType.IMMEDIATE is the full-screen blocking flow.
                        appUpdateManager.startUpdateFlowForResult(
                                info,
                                intentSender,
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                // An available update starts the flow only if the store also
                // allows the immediate type.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    val isImmediate = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                    // isImmediate holds the options for the immediate type. If the store allows
                    // only flexible updates, this check fails and no flow starts.
                    if (info.isUpdateTypeAllowed(isImmediate)) {
                        try {
                            activity.appUpdateManager.startUpdateFlowForResult(
                                    info,
                                    activity.intentSenderLauncher,
                                    AppUpdateOptions.newBuilder(
                                            AppUpdateType.IMMEDIATE,
                                    )
                                            .build(),
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
