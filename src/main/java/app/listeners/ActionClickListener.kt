/*
 * Handles clicks for several screens, with kind choosing the behavior and first, second and third
 * cast to what that behavior needs when the click arrives. Kinds 0 and 1 move the selection in
 * device list adapters, and kind 2 starts a purchase from the premium dialog. Kind 3 and every
 * other value email typed feedback from the settings activity or fragment. Because the casts
 * happen on click, objects passed in the wrong slots fail only then, with a ClassCastException.
 */
package app.listeners

import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bluetooth.connect.scanner.auto.pair.adapters.AddWidgetAdapter
import com.bluetooth.connect.scanner.auto.pair.adapters.ManualDeviceSelectAdapter
import com.bluetooth.connect.scanner.auto.pair.extensions.logEvent
import com.bluetooth.connect.scanner.auto.pair.extensions.recordAction
import com.bluetooth.connect.scanner.auto.pair.extensions.showToast
import com.bluetooth.connect.scanner.auto.pair.models.BluetoothDeviceModel
import com.bluetooth.connect.scanner.auto.pair.models.ManualDeviceModel
import com.bluetooth.connect.scanner.auto.pair.purchasework.PremiumDialog
import com.bluetooth.connect.scanner.auto.pair.ui.actvities.SettingsActivity
import com.bluetooth.connect.scanner.auto.pair.ui.fragments.mainabtest.SettingsFragment
import com.bluetooth.connect.scanner.auto.pair.utils.oldUiVariant

class ActionClickListener(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val adapter = first as AddWidgetAdapter
                val holder = second as AddWidgetAdapter.PairHolder
                val model = third as BluetoothDeviceModel
                // Any exception in this block, including one from the listener, is caught and
                // dropped, so the click just ends.
                try {
                    val currentPosition = adapter.selectedPosition
                    val clickedPosition = holder.bindingAdapterPosition
                    // Clicking the row that is already selected does nothing. Otherwise every row
                    // is rebound so the old highlight clears, and the listener gets the model with
                    // true.
                    if (currentPosition != clickedPosition) {
                        adapter.selectedPosition = holder.bindingAdapterPosition
                        adapter.notifyDataSetChanged()
                        adapter.listener.invoke(model, true)
                    }
                } catch (e: Exception) {
                }
            }
            1 -> {
                val adapter = first as ManualDeviceSelectAdapter
                val model = second as ManualDeviceModel
                // The listener gets the device name on every click, before the selection moves,
                // even when the same row is clicked again.
                adapter.listener.invoke(true, model.bltDeviceName)
                val oldSelectedPosition = adapter.selectedPosition
                val holder = third as ManualDeviceSelectAdapter.ScanViewHolder
                adapter.selectedPosition = holder.bindingAdapterPosition
                // NO_POSITION (-1) means nothing was selected yet, so there is no old item to
                // clear. For example, with row 2 selected and row 5 clicked, item 2 loses
                // isSelected and is redrawn, then row 5 is marked and redrawn.
                if (oldSelectedPosition != RecyclerView.NO_POSITION) {
                    val oldSelectedItem = adapter.items.get(oldSelectedPosition)
                    val oldDeviceModel = oldSelectedItem as ManualDeviceModel
                    oldDeviceModel.isSelected = false
                    adapter.notifyItemChanged(oldSelectedPosition)
                }
                model.isSelected = true
                adapter.notifyItemChanged(adapter.selectedPosition)
            }
            2 -> {
                val activity = first as AppCompatActivity

                // The click is logged before any billing check, so it counts even when the
                // purchase cannot start.
                logEvent(activity, "purchase_btn_click")

                val dialog = second as PremiumDialog

                val billingClient = dialog.subsInAppPurchase.billingClient
                // A missing billing client counts as not ready.
                val isReady = billingClient?.isReady ?: false

                val dialog2 = third as Dialog

                if (isReady) {
                    // The old variant offers weekly (plan 1) or yearly products, and any other
                    // variant offers monthly (plan 1) or lifetime. Any selectedPlan other than 1
                    // picks the second product.
                    val oldVariant = oldUiVariant == "old"
                    if (oldVariant) {
                        if (dialog.selectedPlan == 1) {
                            val weeklyDetails = dialog.weeklyProductDetails
                            if (weeklyDetails != null) {
                                // When the flow launches, the dialog stays open; only missing
                                // product details dismiss it, after the error toast.
                                dialog.subsInAppPurchase.launchPurchaseFlow(weeklyDetails, true)
                            } else {
                                showToast(activity, "Something went wrong")
                                dialog2.dismiss()
                            }
                        } else {
                            val yearlyDetails = dialog.yearlyProductDetails
                            if (yearlyDetails != null) {
                                dialog.subsInAppPurchase.launchPurchaseFlow(yearlyDetails, true)
                            } else {
                                showToast(activity, "Something went wrong")
                                dialog2.dismiss()
                            }
                        }
                    } else {
                        if (dialog.selectedPlan == 1) {
                            val monthDetails = dialog.monthProductDetails
                            if (monthDetails != null) {
                                dialog.subsInAppPurchase.launchPurchaseFlow(monthDetails, true)
                            } else {
                                showToast(activity, "Something went wrong")
                                dialog2.dismiss()
                            }
                        } else {
                            val lifetimeDetails = dialog.lifetimeProductDetails
                            if (lifetimeDetails != null) {
                                // The lifetime product is the only one launched with false as the
                                // second argument.
                                dialog.subsInAppPurchase.launchPurchaseFlow(lifetimeDetails, false)
                            } else {
                                showToast(activity, "Something went wrong")
                                dialog2.dismiss()
                            }
                        }
                    }
                } else {
                    // When billing is not ready, the dialog is dismissed before the toast, the
                    // reverse of the missing-details order.
                    dialog2.dismiss()
                    showToast(activity, "Something went wrong")
                }
            }
            3 -> {
                // Kind 3 sends feedback from SettingsActivity, with first as the input field,
                // second as the activity and third as the dialog.
                val text = (first as EditText).text.toString()
                // Every character up to and including the space is stripped from both ends, so
                // tabs and newlines go as well as blanks. For example, a tab, "hi" and a newline
                // trim to "hi".
                val trimmed = text.trim { it <= ' ' }
                // Feedback is only sent when it is longer than 13 characters
                if (!TextUtils.isEmpty(trimmed) && trimmed.length > 13) {
                    // Shorter text ends the click here, leaving the dialog open and showing no
                    // message.
                    val own = second as SettingsActivity
                    val prefHelper = own.prefHelper
                    // The action is recorded before sending, so it counts even when no mail app is
                    // found.
                    prefHelper?.recordAction()
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.setType("text/plain")
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
                    var subject = "I have an issue with Bluetooth Pair 2.3.4.5"
                    val preHelper = own.prefHelper
                    // Purchased users get a prefixed subject, and a null pref helper keeps the
                    // plain one.
                    if (preHelper != null) {
                        if (preHelper.isAppPurchased()) {
                            subject = "Pro User \n I have an issue with Bluetooth Pair 2.3.4.5"
                        }
                    }
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, trimmed)
                    // Once the intent is bound to one package, only that app can handle it, which
                    // the query below checks.
                    emailIntent.setPackage("com.google.android.gm")
                    val pm = own.getPackageManager()
                    // The list is empty when that package cannot take the intent, so startActivity
                    // runs only when a handler exists.
                    val activities = pm.queryIntentActivities(emailIntent, 0)
                    val isIntentSafe = activities.isNotEmpty()
                    if (isIntentSafe) {
                        own.startActivity(emailIntent)
                    } else {
                        showToast(own, "Gmail app not found")
                    }
                    // The dialog closes whether the mail app opened or the toast was shown.
                    val dialog = third as Dialog
                    dialog.dismiss()
                }
            }
            else -> {
                // Every other kind repeats kind 3 from SettingsFragment, with null checks for when
                // the fragment has no activity.
                val text = (first as EditText).text.toString()
                val trimmed = text.trim { it <= ' ' }
                // Feedback is only sent when it is longer than 13 characters
                if (!TextUtils.isEmpty(trimmed) && trimmed.length > 13) {
                    val fragment = second as SettingsFragment
                    val prefHelper = fragment.prefHelper
                    prefHelper?.recordAction()
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.setType("text/plain")
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
                    var subject = "I have an issue with Bluetooth Pair 2.3.4.5"
                    val preHelper = fragment.prefHelper
                    if (preHelper != null) {
                        if (preHelper.isAppPurchased()) {
                            subject = "Pro User \n I have an issue with Bluetooth Pair 2.3.4.5"
                        }
                    }
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                    emailIntent.putExtra(Intent.EXTRA_TEXT, trimmed)
                    emailIntent.setPackage("com.google.android.gm")
                    // A fragment without an activity gives a null package manager, which is
                    // treated like a missing mail app. The toast is then skipped too if mActivity
                    // is null.
                    val pm = fragment.activity?.packageManager
                    val activities = pm?.queryIntentActivities(emailIntent, 0)
                    if (activities != null && activities.isNotEmpty()) {
                        fragment.startActivity(emailIntent)
                    } else {
                        fragment.mActivity?.let { showToast(it, "Gmail app not found") }
                    }
                    // third may be null here, and then nothing is dismissed.
                    val dialog = third as Dialog?
                    dialog?.dismiss()
                }
            }
        }
    }
}
