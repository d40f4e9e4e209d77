/*
 * Handles clicks for list rows and dialogs, with kind choosing the behavior and first and second
 * cast when the click arrives. Kinds 0 to 3 update FAQ, device, how-to and language adapters, and
 * kinds 4 to 7 close dialogs, call callbacks or record ratings and actions. Any other kind opens
 * the app's system settings page.
 */
package app.listeners

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.adapters.FAQAdapter
import com.bluetooth.connect.scanner.auto.pair.adapters.FindDeviceAdapter
import com.bluetooth.connect.scanner.auto.pair.adapters.HowToUseAdapter
import com.bluetooth.connect.scanner.auto.pair.adapters.LanguagesAdapter
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.requestReview
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.models.LanguageModel
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.HowToUseActivity
import com.bluetooth.connect.scanner.auto.pair.utils.PrefHelper

class ItemClickListener : View.OnClickListener {
    /**
     * The constructor takes first, kind and second in that order, which differs from the field
     * order.
     */
    @JvmField val kind: Int
    @JvmField val first: Any?
    @JvmField val second: Any?

    constructor(first: Any?, kind: Int, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val adapter = first as FAQAdapter
                val holder = second as FAQAdapter.ScanViewHolder
                try {
                    // Clicking the expanded row collapses it to NO_POSITION, and any other row
                    // expands in its place. For example, with row 3 expanded, clicking row 3 gives
                    // -1 and clicking row 5 gives 5.
                    adapter.expandedPosition = if (adapter.expandedPosition == holder.bindingAdapterPosition) RecyclerView.NO_POSITION else holder.bindingAdapterPosition
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
            1 -> {
                val adapter = first as FindDeviceAdapter
                val itemData = second as BluetoothDeviceModel
                try {
                    // Exceptions from the listener are caught and dropped.
                    adapter.listener.invoke(itemData, true)
                } catch (e: Exception) {
                }
            }
            2 -> {
                val adapter = first as HowToUseAdapter
                val itemName = second as String
                // The item name reaches HowToUseActivity as the intentHint extra.
                adapter.activity.startActivity(Intent(adapter.activity, HowToUseActivity::class.java).putExtra("intentHint", itemName))
            }
            3 -> {
                val adapter = first as LanguagesAdapter
                val selectedLang = adapter.selectedLanguageCode
                val languageData = second as LanguageModel
                val langCode = languageData.langCode
                // Picking the current language does nothing. Otherwise the listener runs first,
                // and an exception there skips the selection update.
                if (!(selectedLang == langCode)) {
                    try {
                        adapter.listener.invoke(languageData)
                        adapter.selectedLanguageCode = langCode
                        languageData.isChecked = true
                        adapter.notifyDataSetChanged()
                    } catch (e: Exception) {
                    }
                }
            }
            4 -> {
                // The callback runs with true before the dialog is dismissed.
                val callback = first as (Boolean) -> Unit
                callback.invoke(true)
                val dialog = second as Dialog
                dialog.dismiss()
            }
            5 -> {
                val prefHelper = first as PrefHelper
                // edit applies the isAppRated flag asynchronously, before the review request
                // starts.
                prefHelper.prefs.edit { putBoolean("isAppRated", true) }
                val activity = second as AppCompatActivity
                requestReview(activity)
            }
            6 -> {
                // Kind 6 dismisses first and then calls the callback with true, the reverse of
                // kind 4.
                val alertDialog = first as AlertDialog
                alertDialog.dismiss()
                val callback = second as (Boolean) -> Unit
                callback.invoke(true)
            }
            7 -> {
                val prefHelper = first as PrefHelper
                prefHelper.recordAction()
                val dialog = second as AlertDialog
                dialog.dismiss()
            }
            else -> {
                // Opens the app's info page in the phone settings
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // The flag is needed because first may be any Context, not only an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val context = first as Context
                // A package URI for this app selects its own details page.
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(intent)
                (second as Dialog).dismiss()
            }
        }
    }
}
