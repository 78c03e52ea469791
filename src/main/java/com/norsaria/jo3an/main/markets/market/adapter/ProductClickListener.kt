/*
 * Opens a product's details when its tile is tapped. Before that, it logs the click to two
 * analytics helpers if the dish has a price. The id, title and restaurant title are sent through
 * toString, and the currency code passed is always "TRY".
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.view.View
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.IntercomLogProductClicked
import com.norsaria.jo3an.utils.Log_ProductClicked

internal class ProductClickListener(private val dish : DishesListResult.Data.Dishe, private val adapter: MarketProductGridLayoutAdapter, private val holder: MarketProductGridLayoutAdapter.ProductViewHolder, private val position:Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        val price = dish.price
        if (price != null) {
            Log_ProductClicked(
                adapter.activity,
                dish.dish_id.toString(),
                dish.dish_title.toString(),
                dish.restaurant_title.toString(),
                "TRY",
                price.toDouble()
            )

            IntercomLogProductClicked(
                adapter.activity,
                dish.dish_id.toString(),
                dish.dish_title.toString(),
                dish.restaurant_title.toString(),
                "TRY",
                price.toDouble()
            )
        }
        // Runs whether or not a price was present, so a dish without a price still opens.
        adapter.openDetails(dish)
    }
}
