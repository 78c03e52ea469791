/*
 * Handles the plus button on a market product tile. A dish with no cart quantity is added through
 * the adapter, and a dish already in the cart has its quantity raised by one. A dish at its order
 * limit only shows a warning toast. Every server call and view update goes to
 * MarketProductGridLayoutAdapter, which is handed the tile's views so it can redraw them.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.view.View
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.showToast

internal class AddToCartClickListener(private val itemHolder: MarketProductGridLayoutAdapter.ProductViewHolder, private val dish : DishesListResult.Data.Dishe, private val adapter: MarketProductGridLayoutAdapter, private val holder: MarketProductGridLayoutAdapter.ProductViewHolder, private val position:Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An empty quantity means the dish is not in the cart yet
        if (dish.cart_dish?.quantity == "") {
            // Opens the quantity panel and switches to the gold background before the add request
            // returns.
            itemHolder.expandable.setExpanded(true)
            itemHolder.background.setBackgroundResource(R.drawable.rounded_addresses_gold)
            adapter.addCart(
                itemHolder.count,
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

            // Quantity and limit are numeric strings. For example, quantity "2" with limit "5"
            // sends "3", while quantity "5" with limit "5" falls through to the toast.
            if ((dish.cart_dish?.quantity!!.toInt()) < (dish.dish_maximum_order!!.toInt())) {
                adapter.changeQuantity(
                    (dish.cart_dish?.quantity!!.toInt() + 1).toString(),
                    dish.cart_dish?.id.toString(),
                    position,
                    itemHolder.progressBar,
                    itemHolder.count,
                    itemHolder.expandable,
                    itemHolder.minus,
                    itemHolder.background
                )
            } else {

                showToast(
                    adapter.activity,
                    adapter.activity.resources.getString(R.string.Maximum_order_exceeded),
                    ToastableType.Warning
                )

            }

        }
    }
}
