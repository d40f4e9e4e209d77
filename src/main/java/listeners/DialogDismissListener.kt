package listeners

import android.app.AlertDialog
import android.view.View
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper
import kotlin.jvm.internal.Ref

/**
 * Cancel (mode 0) and the cross (mode 1) of the confirm dialog: both count the tap as a user
 * action and close the dialog without calling its callback.
 */
class DialogDismissListener(
    private val prefHelper: Ref.ObjectRef<PrefHelper>,
    private val dialog: AlertDialog,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The ref is read at tap time, so a PrefHelper set after construction still counts. Null
        // skips the count.
        prefHelper.element?.recordAction()
        dialog.dismiss()
    }
}
