/*
 * Tests two Activity extensions. getPermissionState reports "grant", "denied" or "block" for
 * BLUETOOTH_SCAN. requestBluetoothPermissions asks for CONNECT, SCAN and ADMIN together under
 * request code 101 while any of them is missing, and asks for nothing once all are held.
 */
package com.bluetooth.connect.scanner.auto.pair.extensions

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import com.bluetooth.connect.scanner.auto.pair.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Bluetooth permission state the main screens branch on, and the permission request. */
@RunWith(RobolectricTestRunner::class)
class PermissionStateTest {
    private fun activity(): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The AppCompat theme has to be set before setup() runs onCreate.
        controller.get().setTheme(R.style.AppTheme)
        return controller.setup().get()
    }

    @Test
    fun theScanPermissionIsGrantedDeniedOrBlocked() {
        val activity = activity()
        // A permission that is not granted and has no rationale to show reads as "block"; with a
        // rationale it reads as "denied".
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, false)
        assertEquals("block", activity.getPermissionState())
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true)
        assertEquals("denied", activity.getPermissionState())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        // A grant wins over the rationale flag, which is still true here.
        assertEquals("grant", activity.getPermissionState())
    }

    @Test
    fun theRequestAsksForTheWholeSetWhileOneIsMissingAndNothingOnceGranted() {
        val activity = activity()
        // Only SCAN is granted, yet all three are requested, in the order CONNECT, SCAN, ADMIN.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        activity.requestBluetoothPermissions()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(101, request.requestCode)
        assertEquals(
            listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADMIN),
            request.requestedPermissions.toList()
        )

        val second = activity()
        // SCAN was granted to the application earlier in this test and the grant persists, so with
        // these two all three are held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADMIN
        )
        second.requestBluetoothPermissions()
        // No request is made once every permission is granted.
        assertNull(shadowOf(second).lastRequestedPermission)
    }
}
