package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions

/**
 * Kind 0 resumes an in-progress update; other kinds start a new immediate update if one is
 * allowed.
 */
class NewTabsAppUpdateCallback(
    val tabs: MainActivityNewTabs,
    val kind: Int,
) : Function1<AppUpdateInfo, Unit> {
    override fun invoke(p1: AppUpdateInfo) {
        val info = p1
        when (kind) {
            0 -> {
                val i2 = 3
                // 3 is DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, and the 1 below is
                // AppUpdateType.IMMEDIATE.
                if (info.updateAvailability() == i2) {
                    try {
                        val appUpdateManager = tabs.appUpdateManager
                        val intentSender = tabs.intentSenderLauncher
                        val modeObj = 1
                        appUpdateManager.startUpdateFlowForResult(
                                info,
                                intentSender,
                                AppUpdateOptions.newBuilder(modeObj).build(),
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            else -> {
                // 2 is UPDATE_AVAILABLE; both conditions must hold before the flow starts.
                if (info.updateAvailability() == 2) {
                    val isImmediate = AppUpdateOptions.newBuilder(1).build()
                    if (info.isUpdateTypeAllowed(isImmediate)) {
                        try {
                            tabs.appUpdateManager.startUpdateFlowForResult(
                                    info,
                                    tabs.intentSenderLauncher,
                                    AppUpdateOptions.newBuilder(1).build(),
                            )
                        } catch (e: Exception) {
                            // A failure to launch is only printed and no retry follows.
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
