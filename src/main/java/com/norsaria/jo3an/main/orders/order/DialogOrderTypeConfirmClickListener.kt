/*
 * Confirms the order-type dialog: it closes the dialog with a reveal anchored on the add-to-basket
 * button, clears areaDelivery, then calls addCart again.
 */
package com.norsaria.jo3an.main.orders.order

import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import com.norsaria.jo3an.R
import com.norsaria.jo3an.utils.revealShow

class DialogOrderTypeConfirmClickListener(private val dialogView: View?, private val alertDialog: AlertDialog,
                                          private val orderActivity: OrderActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // dialogView!! throws if the listener was built with a null view.
        orderActivity.revealShow(orderActivity.findViewById<Button>(R.id.addToBasket), dialogView!!, false, alertDialog)
        // Set before addCart, so any read during that call sees false.
        orderActivity.areaDelivery = false
        orderActivity.addCart()
    }
}
