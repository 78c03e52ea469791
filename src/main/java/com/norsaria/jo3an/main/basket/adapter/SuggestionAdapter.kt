/*
 * Binds a nullable list of suggested side dishes into RecyclerView rows, each showing an image, a
 * title and a price label. onCreateViewHolder inflates the row layout, the view holder looks up
 * its four child views once, and onBindViewHolder fills them for each position. A null list
 * produces zero rows.
 */
package com.norsaria.jo3an.main.basket.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.utils.loadImage

/**
 * Tapping a row reports that row's side_dish_id to addSideDish, or null if the row has no
 * suggestion.
 */
class SuggestionAdapter(
    private val data:List<BasketOrderModel.Data.suggested_side>?,
    val activity: Activity,
    val addSideDish: (String?) -> Unit
): RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        // Any exception thrown while binding is swallowed, so a row that fails keeps whatever its
        // recycled views already showed instead of crashing the list.
        try {
            val suggestion = data?.get(position)

            // The listener captures the suggestion bound at this position, so a tap reports the
            // item shown when the row was last bound.
            holder.orderNow.setOnClickListener {
                addSideDish(suggestion?.side_dish_id)
            }
            holder.image.loadImage(suggestion?.image)
            // The label is the cost, a space, then the localized currency string; a cost of "12"
            // gives "12" followed by that currency text.
            holder.price.text = suggestion?.cost + " " + activity.resources.getString(R.string.currency)
            holder.name.text = suggestion?.title
        }catch (e:Throwable){}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
     return SuggestionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_suggesttions,parent,false))
    }

    override fun getItemCount(): Int {
       return data?.size ?: 0
    }
    class SuggestionViewHolder(view: View): RecyclerView.ViewHolder(view){
        val orderNow = view.findViewById<TextView>(R.id.orderNow)
        val price = view.findViewById<TextView>(R.id.price)
        val name = view.findViewById<TextView>(R.id.name)
        val image = view.findViewById<ImageView>(R.id.image)
    }
}
