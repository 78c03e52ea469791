/*
 * Lists the values of one side dish as checkbox rows with a title and a price, and passes every
 * tap to resultFun with the row position and the side dish's type. Each value's status is read
 * only to set the checkbox when its row is bound. The adapter never stores the new state, so a
 * change lasts through binding again only if status is updated elsewhere.
 */
package com.norsaria.jo3an.main.orders.order.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList

class MoreOptionsAdapter(
    private val data: DealsList.Data.Dishe.SideDishe?,
    val activity: Activity,
    val resultFun: (position: Int, type: String) -> Unit
) :
    RecyclerView.Adapter<MoreOptionsAdapter.MoreOptionsAdapterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreOptionsAdapterViewHolder {
        return MoreOptionsAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_more_option, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: MoreOptionsAdapterViewHolder, position: Int) {
        try {
            // Bind runs only when getItemCount is above 0, so data is non-null here; values is
            // asserted non-null too.
            val item = data?.values!![position]
            // A tap anywhere on the row flips the checkbox, then reports. adapterPosition is read
            // at click time, so it follows any moves since binding.
            holder.item.setOnClickListener {
                holder.checkbox.toggle()
                // A null type is sent as an empty string.
                resultFun(holder.adapterPosition, data?.type?:"")
            }
            holder.name.text = item.title
            holder.price.text =
                item.price?.toString() + " " + activity.resources.getString(R.string.currency)
            // A direct tap on the checkbox already flips it, so this listener only reports.
            holder.checkbox.setOnClickListener {
                resultFun(holder.adapterPosition, data?.type?:"")
            }
            // Setting isChecked does not fire the click listeners, so binding never calls
            // resultFun.
            holder.checkbox.isChecked = item.status

        } catch (e: Throwable) {
        }
    }

    override fun getItemCount(): Int {
        return data?.values?.size ?: 0
    }

    class MoreOptionsAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item: LinearLayout
        var checkbox: CheckBox
        var name: TextView
        var price: TextView

        init {
            item = view.findViewById(R.id.item)
            checkbox = view.findViewById(R.id.checkbox)
            name = view.findViewById(com.norsaria.jo3aan.R.id.name)
            price = view.findViewById(com.norsaria.jo3aan.R.id.price)
        }
    }
}
