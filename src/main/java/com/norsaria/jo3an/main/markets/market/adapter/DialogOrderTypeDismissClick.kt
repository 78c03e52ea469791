/*
 * Handles the dismiss button of the order-type dialog by closing it the same way the confirm
 * button does.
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

class DialogOrderTypeDismissClick(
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
        // Unlike the confirm button, it leaves adapter.area_delivery and the cart unchanged, so
        // nothing is added.
        adapter.activity.revealShow(view, dialogView, false, alertDialog)
    }
}
