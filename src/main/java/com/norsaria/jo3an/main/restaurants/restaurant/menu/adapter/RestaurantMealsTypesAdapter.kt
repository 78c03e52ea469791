/*
 * Shows dish types as selectable tabs in a RecyclerView, where each item's checked flag decides
 * its text and underline colors. Tapping a card clears checked on every type, marks the tapped
 * one, redraws the whole list and then reports the position to the callback. Selection lives in
 * the checked flags of the shared data list, so it survives rebinding and recycling.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.menu.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2

/**
 * A null data list shows no items; clicked receives the adapter position of the tapped type.
 */
class RestaurantMealsTypesAdapter(val data: List<DishesListResultV2.Data.DishType>?, val activity: Activity, private val clicked: (position: Int) -> Unit) : RecyclerView.Adapter<RestaurantMealsTypesAdapter.RestaurantMealsTypesAdapterViewHolder>() {

    // The first bound item is shown as selected by default
    private var first = true


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RestaurantMealsTypesAdapterViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_restaurant_meals_types, viewGroup, false)
        return RestaurantMealsTypesAdapterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RestaurantMealsTypesAdapterViewHolder, position: Int) {
        val item: DishesListResultV2.Data.DishType? = data?.get(position)
        holder.textOffers.text = item?.type
        holder.card.setOnClickListener {
            data?.forEach {
                it?.checked = false
            }
            item?.checked = true
            // The whole list is refreshed because the previously checked item could be at any
            // position and must be repainted as unselected.
            notifyDataSetChanged()
            clicked(position)
        }
        if (item?.checked!!) {
            holder.textOffers.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack))
            holder.lineOffers.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundButtons))
        } else {
            holder.textOffers.setTextColor(ContextCompat.getColor(activity, R.color.zambezi))
            holder.lineOffers.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))

        }

        // This runs only for the first bind after construction, whichever position that is. It
        // also sets checked, so later rebinds keep that item highlighted.
        if (first) {
            holder.textOffers.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack))
            holder.lineOffers.setBackgroundColor(ContextCompat.getColor(activity, R.color.backgroundButtons))
            item.checked = true
            first = false
        }
    }

    override fun getItemCount(): Int {
        return (data?.size ?: 0)
    }


    /**
     * The !! calls make holder creation throw if the layout lacks any of the three ids.
     */
    class RestaurantMealsTypesAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textOffers = view.findViewById<TextView>(R.id.textOffers)!!
        val lineOffers = view.findViewById<TextView>(R.id.lineOffers)!!
        val card = view.findViewById<ConstraintLayout>(R.id.card)!!

    }
}
