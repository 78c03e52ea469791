/*
 * Handles the back key on the order-type dialog by closing it with the reveal animation anchored
 * on the add-to-basket button, instead of the default dismissal.
 */
package com.norsaria.jo3an.main.orders.order

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import com.norsaria.jo3an.R
import com.norsaria.jo3an.utils.revealShow

class DialogOrderTypeKeyListener(private val dialogView: View?, private val alertDialog: AlertDialog,
                                 private val orderActivity: OrderActivity) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Android delivers both the down and up events of back here, so revealShow runs for each.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            orderActivity.revealShow(orderActivity.findViewById<Button>(R.id.addToBasket), dialogView!!, false, alertDialog)
            // Returning true consumes the key; other keys return false and keep default handling.
            true
        } else
            false
    }
}
