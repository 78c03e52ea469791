/*
 * Binds a list of dishes to item_deals rows in a RecyclerView. Each row shows a title, a
 * restaurant name, an image, a current price and an old price, plus an order button. Tapping the
 * button opens OrderActivity for that dish. Each row reads its dish by position from the data
 * list, and getItemCount follows that list's size.
 */
package com.norsaria.jo3an.main.favourite.meals

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList
import com.norsaria.jo3an.utils.loadImage

import java.util.Locale

class FavouriteMealsAdapter(private val data: MutableList<DealsList.Data.Dishe>, val activity: Activity) : RecyclerView.Adapter<FavouriteMealsAdapter.FavouriteMealsViewHolder>() {

    /**
     * Looks up each row's views once per inflated layout, so binding only has to set values.
     */
    class FavouriteMealsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val add: CardView = view.findViewById(R.id.add)
        val name: TextView = view.findViewById(R.id.name)
        val cost: TextView = view.findViewById(R.id.cost)
        val price: TextView = view.findViewById(R.id.price)
        val discountContainer: ConstraintLayout = view.findViewById(R.id.discountContainer)
        val rest: TextView = view.findViewById(R.id.rest)
        val image: RoundedImageView = view.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteMealsViewHolder {
        return FavouriteMealsViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_deals, parent, false))
    }

    override fun onBindViewHolder(holder: FavouriteMealsViewHolder, position: Int) {
        // Anything thrown while binding is caught and ignored, so binding of that row simply stops
        // at that point.
        try {
            val dishe = data[position]
            holder.add.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The extras are the dish id under "id" and its restaurant's id under
                    // "BranchId"; either may be null.
                    activity.startActivity(Intent(activity, OrderActivity::class.java).apply {
                        putExtras(Bundle().apply {
                            putString("id", dishe?.id)
                            putString("BranchId", dishe?.restaurant?.id)
                        })
                    })
                }

            })
            holder.name.text = dishe?.title
            holder.rest.text = dishe?.restaurant?.title

            holder.image.loadImage(dishe?.image, R.drawable.d9)
            // The price view shows the dish's cost, and the cost view shows its price.
            // Locale.ENGLISH keeps a dot and Western digits, so 12.5 becomes "12.50" followed by
            // the currency string; a null value formats as "null".
            holder.price.text = "${String.format(Locale.ENGLISH, "%.2f", dishe?.cost?.toDouble())} ${activity.resources.getString(R.string.currency)}"
            holder.cost.text = "${String.format(Locale.ENGLISH, "%.2f", dishe?.price?.toDouble())} ${activity.resources.getString(R.string.currency)}"
            // The discount box, with the old price, only shows when price and cost differ
            if (dishe?.price?.toFloat() == dishe?.cost?.toFloat()) {
                // Two null values also count as equal, so a dish with neither value hides the box.
                holder.discountContainer.visibility = View.GONE
            } else {
                // Visibility is set in both branches because a recycled row keeps the visibility
                // from its previous dish.
                holder.discountContainer.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
        }
    }

    override fun getItemCount(): Int = data.size

}
