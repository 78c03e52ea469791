/*
 * Plays the opening reveal of the order-type dialog from the add-to-basket button when the dialog
 * is shown.
 */
package com.norsaria.jo3an.main.orders.order

import android.content.DialogInterface
import android.view.View
import android.widget.Button

import com.norsaria.jo3an.R
import com.norsaria.jo3an.utils.revealShow

class DialogOrderTypeShowListener(private val dialogView: View?, private val orderActivity: OrderActivity) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // Passes true and no dialog, unlike the closing listeners, which pass false and the
        // AlertDialog.
        orderActivity.revealShow(orderActivity.findViewById<Button>(R.id.addToBasket), dialogView!!, true, null)
    }
}
