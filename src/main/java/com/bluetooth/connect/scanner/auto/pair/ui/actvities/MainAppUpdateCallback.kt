package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions

/**
 * Kind 0 resumes an update already in progress; any other kind starts a new immediate update.
 */
class MainAppUpdateCallback(
    val activity: MainActivity,
    val kind: Int,
) : Function1<AppUpdateInfo, Unit> {
    override fun invoke(p1: AppUpdateInfo) {
        val info = p1

        when (kind) {
            0 -> {
                val i2 = 3
                // 3 is UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, so an immediate
                // update that was left is relaunched.
                if (info.updateAvailability() == i2) {
                    try {
                        val appUpdateManager = activity.appUpdateManager
                        val intentSender = activity.intentSenderLauncher
                        // 1 is AppUpdateType.IMMEDIATE, the full-screen blocking flow.
                        val modeObj = 1
                        appUpdateManager.startUpdateFlowForResult(
                                info,
                                intentSender,
                                AppUpdateOptions.newBuilder(modeObj).build(),
                        )
                    } catch (e: Exception) {
                        // Exceptions from starting the flow are only printed, so the app keeps
                        // running without the update screen.
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                // 2 is UpdateAvailability.UPDATE_AVAILABLE; the flow starts only if the store also
                // allows the immediate type.
                if (info.updateAvailability() == 2) {
                    val isImmediate = AppUpdateOptions.newBuilder(1).build()
                    if (info.isUpdateTypeAllowed(isImmediate)) {
                        try {
                            activity.appUpdateManager.startUpdateFlowForResult(
                                    info,
                                    activity.intentSenderLauncher,
                                    AppUpdateOptions.newBuilder(
                                            1,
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
