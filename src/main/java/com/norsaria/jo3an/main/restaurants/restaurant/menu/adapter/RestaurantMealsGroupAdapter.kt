/*
 * Shows a menu as sections, each headed by its group's type and holding a nested vertical list of
 * that group's dishes drawn by RestaurantMealsAdapter. Every bind gives the inner RecyclerView a
 * new layout manager, animator and adapter, so a reused section never keeps the previous group's
 * dishes.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.menu.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2

class RestaurantMealsGroupAdapter(
    val data: List<DishesListResultV2.Data.DishAll>?,
    val activity: Activity,
    var area_delivery: Boolean = true
) :
    RecyclerView.Adapter<RestaurantMealsGroupAdapter.RestaurantMealsGroupViewHolder>() {

    override fun onBindViewHolder(holder: RestaurantMealsGroupViewHolder, position: Int) {
        val group = data?.get(position)
        holder.title.text = group?.type
        holder.recycler.layoutManager = LinearLayoutManager(activity)
        holder.recycler.itemAnimator = DefaultItemAnimator()
        // area_delivery is copied into the inner adapter at bind time, so changing it here affects
        // only sections bound afterwards. A null group gives an empty inner list.
        holder.recycler.adapter = RestaurantMealsAdapter(group?.dishes, activity, area_delivery)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RestaurantMealsGroupViewHolder {
        return RestaurantMealsGroupViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_menu_section,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    class RestaurantMealsGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_ims_title)
        val recycler: RecyclerView = view.findViewById(R.id.rv_ims_menu)
    }
}
