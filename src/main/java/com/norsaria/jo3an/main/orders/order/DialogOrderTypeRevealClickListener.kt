/*
 * Closes the order-type dialog with the reveal animation anchored on the add-to-basket button,
 * without changing areaDelivery or resubmitting the cart.
 */
package com.norsaria.jo3an.main.orders.order

import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import com.norsaria.jo3an.R
import com.norsaria.jo3an.utils.revealShow

class DialogOrderTypeRevealClickListener(private val dialogView: View?, private val alertDialog: AlertDialog,
                                         private val orderActivity: OrderActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // dialogView!! throws if the view is null.
        orderActivity.revealShow(orderActivity.findViewById<Button>(R.id.addToBasket), dialogView!!, false, alertDialog)
    }
}
