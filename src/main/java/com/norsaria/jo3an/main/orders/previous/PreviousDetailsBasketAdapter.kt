/*
 * Shows the dishes of a previous order in a RecyclerView, one row per entry of the given list.
 * onCreateViewHolder inflates each row, and the view holder looks up its title, description and
 * quantity views once. onBindViewHolder then fills them from the entry at that position, taking
 * the description from the dish's narrative, else its options, else its plain description.
 */
package com.norsaria.jo3an.main.orders.previous

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.orders.model.OrderListResult

class PreviousDetailsBasketAdapter(
    private val data:List<OrderListResult.Data.Order.Dishe?>?,
    val activity: Activity
) :
    RecyclerView.Adapter<PreviousDetailsBasketAdapter.DetailsBasketViewHolder>() {
    override fun onBindViewHolder(holder: DetailsBasketViewHolder, position: Int) {
        try {
            data?.get(position)?.let {detailsItem ->
                holder.quantity.text = detailsItem.quantity.toString()
                holder.title.text = detailsItem.dish?.title
                if (detailsItem.dish?.narrative == null){
                    // Without a narrative, describe the dish by its chosen and excluded options
                    val strList = mutableListOf<String>()
                    // Options whose status is not exactly true, whether false or null, are listed
                    // with the localized "without" prefix.
                    detailsItem.dish?.options?.forEach { option ->
                        if (option.status == true)
                            strList.add(option.text.toString())
                        else
                            strList.add(activity.resources.getString(R.string.without)+" "+option.text)
                    }
                    // The plain description is used only when the dish has no options at all,
                    // since every option adds one string.
                    if (strList.isNotEmpty()) {
                    // distinct drops repeated strings, and joinToString uses its default ", "
                    // separator, so options A (true) and B (false) give "A, " + without + " B".
                    holder.description.text = strList.distinct().joinToString { "$it" }
                } else {
                        holder.description.text = detailsItem.dish?.description
                    }
                }else
                    holder.description.text = detailsItem.dish?.narrative
                // Hides the description when the chosen source left it empty, so the row shows no
                // blank line.
                if (holder.description.text.isEmpty())
                    holder.description.visibility = View.GONE
                else
                    holder.description.visibility = View.VISIBLE
            }
        }catch (_:Throwable){}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsBasketViewHolder {
        val contentView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_previous_order_detaylar, parent, false)
        return DetailsBasketViewHolder(contentView)
    }

    /**
     * A null list counts as zero rows, so binding is never asked for.
     */
    override fun getItemCount() = data?.size ?: 0

    class DetailsBasketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var title: TextView = view.findViewById(R.id.title)
        var description: TextView = view.findViewById(com.norsaria.jo3aan.R.id.description)
        var quantity: TextView = view.findViewById(R.id.quantity)
    }
}
