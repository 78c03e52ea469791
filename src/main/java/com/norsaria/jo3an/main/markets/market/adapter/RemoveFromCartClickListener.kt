/*
 * Handles the minus button on a market product tile by either deleting the cart line or lowering
 * its quantity by one. The adapter makes the request and updates the tile views it is handed.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.view.View
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult

internal class RemoveFromCartClickListener(
    private val itemHolder: MarketProductGridLayoutAdapter.ProductViewHolder,
    private val dish: DishesListResult.Data.Dishe,
    private val adapter: MarketProductGridLayoutAdapter,
    private val holder: MarketProductGridLayoutAdapter.ProductViewHolder,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The last unit removes the dish from the cart
        if (dish.cart_dish?.quantity == "1") {
            // Passes the literal mode "single" together with the cart line id and the branch and
            // dish ids. The minus view is given both as the first argument and again later in the
            // list.
            adapter.deleteCart(
                itemHolder.minus,
                "single",
                dish.cart_dish?.id.toString(),
                dish.branch_id.toString(),
                dish.dish_id.toString(),
                dish,
                position,
                itemHolder.progressBar,
                itemHolder.count,
                itemHolder.expandable,
                itemHolder.image,
                itemHolder.minus,
                itemHolder.background
            )
        } else {
            // Quantity is a numeric string, so "3" becomes "2" here. A quantity of "1" never
            // reaches this branch because that dish is deleted instead.
            adapter.changeQuantity(
                (dish.cart_dish?.quantity?.toInt()?.minus(1)).toString(),
                dish.cart_dish?.id.toString(),
                position,
                itemHolder.progressBar,
                itemHolder.count,
                itemHolder.expandable,
                itemHolder.minus,
                itemHolder.background
            )
        }
    }
}
