/*
 * Takes over the Back key while the order-type dialog is shown, closing it through revealShow like
 * the dismiss button does.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.revealShow

import net.cachapa.expandablelayout.ExpandableLayout

class DialogOrderTypeKeyListener(
    val dialogView: View,
    val alertDialog: AlertDialog,
    val adapter: MarketProductGridLayoutAdapter,
    val view: View,
    val branch_id: String,
    val dish_id: String,
    val dish: DishesListResult.Data.Dishe,
    val position: Int,
    val progressBar: ProgressBar,
    val count: TextView,
    val expandable: ExpandableLayout,
    val image: ImageView,
    val minus: ImageView,
    val background: LinearLayout
) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true marks Back as consumed, so the dialog's own Back handling does not also
        // run; every other key returns false and is handled as usual.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            adapter.activity.revealShow(view, dialogView, false, alertDialog)
            true
        } else {
            false
        }
    }
}
