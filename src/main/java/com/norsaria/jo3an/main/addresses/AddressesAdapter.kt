/*
 * Shows a list of addresses as rows and sends user actions back to the owner through the callbacks
 * passed in. A completed address shows "neighborhood (municipality)", and tapping its row or radio
 * button asks for activation. An incomplete address shows the incomplete text in red, and tapping
 * it opens a confirm dialog whose confirm button calls edit. The isShowDialog flag is shared by
 * the click handlers and the dialog's exits, so only one dialog is open at a time.
 */
package com.norsaria.jo3an.main.addresses

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.addresses.model.AddressesList
import com.norsaria.jo3an.utils.revealShow

/**
 * The adapter never changes data. Callbacks get holder.adapterPosition at click time, not the
 * position from the bind, so they point at the row's current index.
 */
class AddressesAdapter(
    private val data: List<AddressesList.Data.Addresse>,
    val activity: Activity,
    val changeActivation: (Int) -> Unit,
    val edit: (Int) -> Unit,
    val delete: (Int) -> Unit
) :
    RecyclerView.Adapter<AddressesAdapter.AddressesViewHolder>() {


    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row does not search
     * the view tree again.
     */
    class AddressesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val addressType: TextView = view.findViewById(R.id.addresstype)
        val addressText: TextView = view.findViewById(R.id.address_text)
        val checked: RadioButton = view.findViewById(R.id.checked)
        val container: ConstraintLayout = view.findViewById(R.id.container)
        val ivEdit: ImageView = view.findViewById(R.id.iv_ia_edit)
        val ivDelete: ImageView = view.findViewById(R.id.iv_ia_delete)
    }
    // Prevents opening a second dialog while one is already shown
    var isShowDialog = true
    /**
     * Listeners are set again on every bind because rows are recycled, so a row that was bound to
     * a completed address loses its activation listener when it is rebound to an incomplete one.
     */
    override fun onBindViewHolder(holder: AddressesViewHolder, position: Int) {
        try {
            val item = data[position]
            holder.addressType.text = item.title
            holder.checked.isChecked = item.default


            // For example, neighborhood "Hay" and municipality "Centre" give "Hay (Centre)".
            if (item.completed) {
                holder.addressText.text = item.neighborhood + " (" + item.municipality + ")"
                holder.addressText.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.zambezi
                    )
                )

                holder.container.setOnClickListener {
                    // changeActivation runs only when the clicked view is not already in the
                    // activated state.
                    if (!it.isActivated)
                        changeActivation(holder.adapterPosition)
                }
                holder.checked.setOnClickListener {
                    if (!it.isActivated)
                        changeActivation(holder.adapterPosition)
                }
            } else {
                holder.addressText.text = activity.resources.getString(R.string.incomplete)
                holder.addressText.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.redColor
                    )
                )
                holder.container.setOnClickListener {
                    // The flag is checked and cleared before the dialog is built, so quick
                    // repeated taps on any incomplete row open only one dialog. The flag belongs
                    // to the whole adapter, not to one row.
                    if (isShowDialog) {
                        isShowDialog = false
                        confirmIncompleteAddressDialog(holder.container) {
                            edit(holder.adapterPosition)

                        }
                    }
                }
                holder.checked.setOnClickListener {
                    if (isShowDialog) {
                        isShowDialog = false
                        confirmIncompleteAddressDialog(holder.checked) {
                            edit(holder.adapterPosition)

                        }
                    }
                }
            }


            holder.ivEdit.setOnClickListener {
                edit(holder.adapterPosition)
            }
            holder.ivDelete.setOnClickListener {
                delete(holder.adapterPosition)
            }
        } catch (ex: Throwable) {

        }
    }

    /**
     * Builds a non-cancelable dialog from the dialog_logout layout with address-specific title,
     * body and button text. Every exit path sets isShowDialog back to true and calls revealShow
     * with false and the dialog. Only the confirm button also runs callBack.
     */
    fun confirmIncompleteAddressDialog(view: View, callBack: () -> Unit) {

        val builder = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
        val inflater: LayoutInflater = activity.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_logout, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        // Because the dialog is not cancelable, the back key is handled by the key listener below,
        // which has to reset the flag itself.
        alertDialog.setCancelable(false)

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        val confirm = dialogView.findViewById<Button>(R.id.confirm)

        dialogView.findViewById<TextView>(R.id.title).text =
            activity.getString(R.string.addresses)
        dialogView.findViewById<TextView>(R.id.body).text =
            activity.getString(R.string.incomplete)
        confirm.text = activity.resources.getString(R.string.update_address)
        confirm.setOnClickListener {
            isShowDialog = true
            revealShow(activity, view, dialogView, false, alertDialog)
            callBack()

        }
        dialogView.findViewById<Button>(R.id.back).setOnClickListener {
            isShowDialog = true
            revealShow(activity, view, dialogView, false, alertDialog)

        }
        // When the dialog appears, revealShow is called with true and no dialog.
        alertDialog.setOnShowListener {
            revealShow(activity, view, dialogView, true, null)
        }

        alertDialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                isShowDialog = true
                revealShow(activity, view, dialogView, false, alertDialog)

                // Returning true consumes the back key. Other keys return false and get the
                // default handling.
                return@setOnKeyListener true
            }
            false
        }
        alertDialog.show()
    }
    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AddressesViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_address, parent, false)
        )

    /**
     * An empty list gives zero rows, so onBindViewHolder is never called.
     */
    override fun getItemCount() = data.size
}
