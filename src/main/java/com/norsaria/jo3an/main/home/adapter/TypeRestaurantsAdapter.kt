/*
 * Lists food types as cards, each with an image, a title and a bracketed branch count. Tapping a
 * card opens the restaurants screen filtered to that one type. Each bind reads one FoodType from
 * the nullable list and pushes the new fragment into MainActivity's content_frame. It also
 * registers that fragment as MainActivity's current fragment.
 */
package com.norsaria.jo3an.main.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.restaurants.AllRestaurantsFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadLocalImage2

/**
 * The result callback passed in is stored but never called by this adapter.
 */
class TypeRestaurantsAdapter(val activity: MainActivity,
                             private val data: List<HomeModel.Data.FoodType>?,
                             var result: () -> Unit
) : RecyclerView.Adapter<TypeRestaurantsAdapter.TypeRestaurantsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeRestaurantsViewHolder {
        return TypeRestaurantsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_type_restaurants, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TypeRestaurantsViewHolder, position: Int) {
        // Reached only with a non-null list, because getItemCount reports 0 when data is null.
        data?.get(position)?.let { item ->
            holder.apply {
                image.loadLocalImage2(item.image)
                textTitle.text = item.title
                // Wraps the count in brackets, so a branches_count of 5 shows "(5)".
                textBranchesCount.text = "("+item.branches_count+")"

                details.setOnClickListener {
                    // The filter takes a list of type ids. Here it holds only this card's id,
                    // converted to text.
                    val fragment = AllRestaurantsFragment().newInstance(
                        arrayListOf(item.id.toString())
                    )
                    activity.addFragment(R.id.content_frame, fragment, "AllRestaurantsFragment")
                    MainActivity.setCurrentFragment(fragment)
                }
            }
        }
    }

    /**
     * A null list yields an empty grid instead of failing.
     */
    override fun getItemCount() = data?.size ?: 0

    class TypeRestaurantsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val textTitle: TextView = view.findViewById<TextView>(R.id.textTitle)
        val textBranchesCount: TextView = view.findViewById<TextView>(R.id.textBranchesCount)
        val details: CardView = view.findViewById<CardView>(R.id.details)
    }
}
