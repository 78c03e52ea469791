/*
 * Runs when the order-type dialog appears and plays the opening reveal.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.revealShow

import net.cachapa.expandablelayout.ExpandableLayout

class DialogOrderTypeShowListener(
    val dialogView: View,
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
) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        // It passes true and no dialog, the counterpart of the false calls the confirm, dismiss
        // and Back handlers make when closing.
        adapter.activity.revealShow(view, dialogView, true, null)
    }
}
