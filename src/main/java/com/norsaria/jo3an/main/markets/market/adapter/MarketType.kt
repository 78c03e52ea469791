/*
 * RecyclerView adapter for a row of selectable type chips. Tapping a chip clears the checked flag
 * on every type, marks the tapped one, redraws the whole list, and reports the position and type
 * id through the clicked callback. Binding then colours each chip from its checked flag, so the
 * flag on the data items is the only selection state.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2

class MarketType(val data: List<DishesListResultV2.Data.DishType?>?, val activity: Activity, private val clicked: (Int,String) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<MarketType.TypeViewHolder?>() {
    override fun onBindViewHolder(
        holder: TypeViewHolder,
        position: Int
    ) {
        val model = data?.get(position)
        holder.title.text = model?.type
        holder.background.setOnClickListener {
            // Only one type can be selected at a time
            data?.forEach {
                if (it != null) {
                    it.checked = false
                }
            }
            model?.checked = true
            notifyDataSetChanged()
            clicked(position, model?.id.toString())

        }

        // Checked chips get white text on the clicked background, and the others get the plain
        // background with zambezi text. Both branches set both the colour and the background
        // because holders are reused for other positions.
        if (model?.checked!!){
            holder.title.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            holder.background.setBackgroundResource(R.drawable.rounded_type_clicke)
        }else{
            holder.background.setBackgroundResource(R.drawable.rounded_type)
            holder.title.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.zambezi
                )
            )
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): TypeViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_type_two, parent, false)
        return TypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list shows no chips.
        return data?.size ?:0
    }

    class TypeViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.tv_itt_title)
        var background: LinearLayout = itemView.findViewById(R.id.ll_itt_background)
    }

}
