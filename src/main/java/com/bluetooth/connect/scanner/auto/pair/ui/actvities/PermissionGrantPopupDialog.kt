package com.bluetooth.connect.scanner.auto.pair.ui.actvities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.bluetooth.connect.scanner.auto.pair.R
import com.bluetooth.connect.scanner.auto.pair.extensions.requestBluetoothPermissions

/**
 * The splash's agree dialog: it tells what the app needs, and its agree button asks for the
 * Bluetooth permission group (when groupPermission is set) before the splash goes on.
 */
class PermissionGrantPopupDialog : DialogFragment() {

    var groupPermission: Boolean = false
    var dialogInterface: DialogInterface? = null

    interface DialogInterface {
        fun onAgreedClick()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not cancelable, so back and outside taps cannot close it and the agree button is the
        // only way on.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_permission_grant_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_agree).setOnClickListener {
            if (groupPermission) activity?.requestBluetoothPermissions()
            // The permission request is started before dismiss, and onAgreedClick runs after it,
            // so the splash goes on with the dialog already closed.
            dismiss()
            dialogInterface?.onAgreedClick()
        }
    }
}
