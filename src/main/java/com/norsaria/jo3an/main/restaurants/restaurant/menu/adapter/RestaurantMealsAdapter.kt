/*
 * Shows a restaurant's dishes as rows with a title, a description, a price line and an image, and
 * opens an order screen when a row is tapped. onCreateViewHolder inflates item_restaurant_meal,
 * and the holder looks up its views once. onBindViewHolder fills those views from the dish at that
 * position and sets click listeners on both the image and the row container. When a price exists,
 * both listeners log the click through two reporting helpers; then they call openDetails, which
 * starts OrderActivity for available dishes and shows a toast otherwise.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.menu.adapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.IntercomLogProductClicked
import com.norsaria.jo3an.utils.Log_ProductClicked
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.showToast
import java.util.Locale

/**
 * A null data list is treated as empty, and area_delivery is passed unchanged into every order
 * screen started from this adapter.
 */
class RestaurantMealsAdapter(
    val data: List<DishesListResult.Data.Dishe>?,
    val activity: Activity,
    var area_delivery: Boolean = true
) :
    RecyclerView.Adapter<RestaurantMealsAdapter.RestaurantMealsViewHolder>() {

    override fun onBindViewHolder(holder: RestaurantMealsViewHolder, position: Int) {
        // A null item at a position leaves the reused row showing whatever it was last bound to.
        data?.get(position)?.let { data ->
            holder.name.text = data.dish_title
            holder.description.text = data.dish_description

            holder.add.setOnClickListener {
                // Logging is skipped when price is null, but the dish is still opened below.
                data.price?.let {
                    Log_ProductClicked(
                        activity,
                        data.dish_id.toString(),
                        data.dish_title.toString(),
                        data.restaurant_title.toString(),
                        "TRY", data.price!!.toDouble()
                    )
                    IntercomLogProductClicked(
                        activity,
                        data.dish_id.toString(),
                        data.dish_title.toString(),
                        data.restaurant_title.toString(),
                        "TRY", data.price!!.toDouble()
                    )
                }

                openDetails(data)
            }
            loadLocalImage2(
                holder.add,
                data.dish_image
            )
            holder.continer.setOnClickListener {
                data.price?.let {
                    Log_ProductClicked(
                        activity,
                        data.dish_id.toString(),
                        data.dish_title.toString(),
                        data.restaurant_title.toString(),
                        "TRY", data.price!!.toDouble()
                    )
                    IntercomLogProductClicked(
                        activity,
                        data.dish_id.toString(),
                        data.dish_title.toString(),
                        data.restaurant_title.toString(),
                        "TRY", data.price!!.toDouble()
                    )
                }
                openDetails(data)
            }

            // Only the exact string "1" counts as available; anything else, including null, dims
            // the row to 20% opacity, and openDetails applies the same test.
            if (data.available != "1") {
                holder.continer.alpha = 0.2f
            } else holder.continer.alpha = 1f

            // A discount applies when the string is non-empty and not one of these three zero
            // spellings. So discount "5" with cost "45" and price "50" shows 45.00 as the price
            // and 50.00 as the original price, while discount "0.00" shows only 50.00.
            // Locale.ENGLISH keeps the decimal separator a dot.
            if (data.discount.isNullOrEmpty().not() && data.discount != "0.0" && data.discount != "0.00" && data.discount != "0") {
                holder.price.text = String.format(
                    Locale.ENGLISH,
                    "%.2f",
                    data.cost?.toDouble()
                ) + " ${data.currency}"
                holder.originalPrice.text = String.format(
                    Locale.ENGLISH,
                    "%.2f",
                    data.price?.toDouble()
                ) + " ${data.currency}"
            } else {
                holder.price.text = String.format(
                    Locale.ENGLISH,
                    "%.2f",
                    data.price?.toDouble()
                ) + " ${data.currency}"
                // Clearing is needed because a reused holder may still show an original price from
                // a discounted dish.
                holder.originalPrice.text = ""
            }
        }

    }

    /**
     * Sends dish_id and branch_id as strings (null if absent) under the keys "id" and "BranchId",
     * along with the adapter's current area_delivery.
     */
    fun openDetails(dish: DishesListResult.Data.Dishe) {
        if (dish.available == "1") {
            val bundle = Bundle().apply {
                putString("id", dish.dish_id?.toString())
                putString("BranchId", dish.branch_id?.toString())
                putBoolean("area_delivery", area_delivery)
            }
            activity.startActivity(Intent(activity, OrderActivity::class.java).apply {
                flags = 0
                putExtras(bundle)
            })
        } else {
            activity.showToast(activity.resources.getString(R.string.meals_not_available))
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RestaurantMealsViewHolder {
        return RestaurantMealsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_restaurant_meal,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    class RestaurantMealsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var continer: LinearLayout = view.findViewById(R.id.continer)
        var name: TextView = view.findViewById(R.id.item_restaurant_name)
        var description: TextView = view.findViewById(R.id.item_restaurant_details)
        var price: TextView = view.findViewById(R.id.item_restaurant_price)
        var originalPrice: TextView = view.findViewById(R.id.item_restaurant_original_price)
        var add: RoundedImageView = view.findViewById(R.id.add)
    }
}
