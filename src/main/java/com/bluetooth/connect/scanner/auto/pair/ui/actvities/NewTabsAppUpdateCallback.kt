/*
 * Performs the same update checks as MainAppUpdateCallback, but for MainActivityNewTabs, using its
 * appUpdateManager and intentSenderLauncher. Kind 0 resumes an immediate update whose state is
 * reported as in progress. Any other kind starts an immediate update only when one is available
 * and the store allows that type.
 */
package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

class NewTabsAppUpdateCallback(
    val tabs: MainActivityNewTabs,
    val kind: Int,
) : Function1<AppUpdateInfo, Unit> {
    override fun invoke(info: AppUpdateInfo) {
        when (kind) {
            0 -> {
                if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // A failed relaunch is printed and ignored, so the tabs screen keeps running
                    // and this kind attempts nothing further.
                    try {
                        val appUpdateManager = tabs.appUpdateManager
                        val intentSender = tabs.intentSenderLauncher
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
                // Both conditions must hold before the flow starts.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    val isImmediate = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build()
                    // For example, an available update that allows only flexible installs fails
                    // this check and returns without starting any flow.
                    if (info.isUpdateTypeAllowed(isImmediate)) {
                        try {
                            tabs.appUpdateManager.startUpdateFlowForResult(
                                    info,
                                    tabs.intentSenderLauncher,
                                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(),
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
