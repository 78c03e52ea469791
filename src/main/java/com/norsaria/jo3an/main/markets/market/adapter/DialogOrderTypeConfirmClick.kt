/*
 * Handles the confirm button of the order-type dialog: it closes the dialog through revealShow
 * with false and the AlertDialog, then retries the add-to-cart for the same row with the ids and
 * views it was built with.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.revealShow

import net.cachapa.expandablelayout.ExpandableLayout

class DialogOrderTypeConfirmClick(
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
) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.activity.revealShow(view, dialogView, false, alertDialog)
        // The flag is cleared before addCart is called, so the retried request runs with
        // area_delivery false.
        adapter.area_delivery = false
        adapter.addCart(
            view,
            branch_id,
            dish_id,
            dish,
            position,
            progressBar,
            count,
            expandable,
            image,
            minus,
            background
        )
    }
}
