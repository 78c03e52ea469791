/*
 * Lists the values of one side dish as radio-button rows with a title and a price, and sends each
 * tap to resultFun with the row position and the side dish's type. Each button's checked state is
 * set from the value's status when its row is bound. The adapter does not group the buttons or
 * write status, so checking one row leaves the others as they were bound.
 */
package com.norsaria.jo3an.main.orders.order.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList

class MoreRadioOptionsAdapter(
    private val data: DealsList.Data.Dishe.SideDishe?,
    val activity: Activity,
    val resultFun: (position: Int, type: String) -> Unit
) :
    RecyclerView.Adapter<MoreRadioOptionsAdapter.MoreAdapterOptionsAdapterViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreAdapterOptionsAdapterViewHolder {
        return MoreAdapterOptionsAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_radio_options, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: MoreAdapterOptionsAdapterViewHolder, position: Int) {
        try {
            // Bind runs only when getItemCount is above 0, so data is non-null here; values is
            // asserted non-null too.
            val item = data?.values!![position]
            // RadioButton.toggle only checks a button, so tapping a row that is already checked
            // leaves it checked but still reports the tap.
            holder.item.setOnClickListener {
                holder.radioButton.toggle()
                resultFun(holder.adapterPosition, data?.type?:"")
            }
            holder.name.text = item.title
            holder.price.text =
                item.price?.toString() + " " + activity.resources.getString(R.string.currency)
            // A direct tap on the button checks it by itself, so this listener only reports.
            holder.radioButton.setOnClickListener {
                resultFun(holder.adapterPosition, data?.type?:"")
            }
            // Setting isChecked does not fire the click listeners, so binding calls no callback.
            // Other rows change only when they are bound again from their own status.
            holder.radioButton.isChecked = item.status

        } catch (e: Throwable) {
        }
    }

    override fun getItemCount(): Int {
        // With null data or null values there are no rows.
        return data?.values?.size ?: 0
    }

    class MoreAdapterOptionsAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are found once when the holder is built and reused on every bind.
         */
        val item: LinearLayout = view.findViewById(R.id.item)
        val radioButton: RadioButton = view.findViewById(R.id.radio_button)
        val name: TextView = view.findViewById(com.norsaria.jo3aan.R.id.name)
        val price: TextView = view.findViewById(com.norsaria.jo3aan.R.id.price)

    }
}
