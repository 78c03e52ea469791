/*
 * Shows a row of selectable parent-type tabs in a RecyclerView, taking each tab's highlight from
 * the checked flag of its item in the shared data list. onCreateViewHolder inflates each tab, and
 * onBindViewHolder both paints it from checked and wires the click that moves the selection. A
 * click clears checked on every item, sets it on the tapped one, redraws the whole list and then
 * hands the tapped id to the clicked callback, so one tab at most stays marked after any click.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2

class MarketParentsTypes(
    val data: MutableList<DishesListResultV2.Data.DishParentsTypes?>?,
    val activity: Activity,
    private val clicked: (Int?) -> Unit,

    ) : RecyclerView.Adapter<MarketParentsTypes.ParentTypeViewHolder>() {

    override fun onBindViewHolder(holder: ParentTypeViewHolder, position: Int) {
        val parentType = data?.get(position)
        holder.apply {
            textOffers.text = parentType?.type
            card.setOnClickListener {
                // The selection is kept in the data items rather than in the views, so it survives
                // scrolling and view recycling.
                data?.forEach {
                    it?.checked = false
                }
                parentType?.checked = true
                // Rebinding every row is what repaints the tab that was selected before, because a
                // row's colours are set only when it is bound.
                notifyDataSetChanged()
                clicked(parentType?.id)
            }

            // The checked flag picks both the text colour and the underline colour, e.g. a checked
            // tab gets black text and the market-coloured line.
            if (parentType?.checked!!) {
                textOffers.setTextColor(ContextCompat.getColor(activity, R.color.colorBlack))
                lineOffers.setBackgroundColor(ContextCompat.getColor(activity, R.color.market))
            } else {
                textOffers.setTextColor(ContextCompat.getColor(activity, R.color.zambezi))
                lineOffers.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey4Color))
            }
        }


    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ParentTypeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_market_meals_types, parent, false)
        return ParentTypeViewHolder(view)
    }

    override fun getItemCount() = data?.size ?: 0

    class ParentTypeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val textOffers = itemView.findViewById<TextView>(R.id.textOffers)
        val lineOffers = itemView.findViewById<TextView>(R.id.lineOffers)
        val card = itemView.findViewById<ConstraintLayout>(R.id.card)
        val offers = itemView.findViewById<LinearLayout>(R.id.offers)
    }
}
