/*
 * Binds a nullable list of trending keywords to cards that show each keyword with its count.
 * Tapping a card passes its keyword to the callback, clears choose on every item, marks the tapped
 * one and redraws all rows, so only the tapped item is chosen after a tap. The list is the
 * caller's own object, so these choose changes are visible to the caller too.
 */
package com.norsaria.jo3an.main.home.search.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.home.search.model.TrendingModel

class TrendingSearchesAdapter(private val activity: Activity, private val data: MutableList<TrendingModel.Data.Keyword?>?, private val clicked: (String?) -> Unit) : RecyclerView.Adapter<TrendingSearchesAdapter.TrendingSearchesViewHolder>() {
    override fun onBindViewHolder(holder: TrendingSearchesViewHolder, position: Int) {
        // Any exception thrown during binding is caught and ignored, and the row is left as it
        // was.
        try {
            data?.let {
                // A null list or a null entry skips binding, so the holder keeps what it showed
                // before. For keyword "shoes" with count 12 the text reads "shoes (12)".
                it[position]?.let { keyword ->

                    // show the trend with its search count
                    holder.trendingName.text = "${keyword.keyword} (${keyword.count})"

                    // set click listener
                    holder.trendingName.setOnClickListener {
                        // The callback runs before the selection changes and before the rows are
                        // redrawn.
                        clicked(keyword.keyword)
                        // refresh the selected trend
                        data.forEach { keyword ->
                            keyword?.choose = false
                        }

                        // This keyword is the bound item captured by the listener, not the forEach
                        // variable that shares its name.
                        keyword.choose = true

                        // The whole list is refreshed because the row chosen before may be
                        // anywhere and must be repainted grey.
                        notifyDataSetChanged()
                    }

                    // Both branches set the background and the text color, because a recycled
                    // holder keeps the colors from its last binding.
                    if (keyword.choose)
                    {
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(activity,R.color.colorAccent))
                        holder.trendingName.setTextColor(ContextCompat.getColor(activity,android.R.color.white))
                    }
                    else
                    {
                        holder.card.setCardBackgroundColor(ContextCompat.getColor(activity,R.color.greyColor))
                        holder.trendingName.setTextColor(ContextCompat.getColor(activity,android.R.color.tab_indicator_text))
                    }

                }
            }
        }
        catch (e: Throwable) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrendingSearchesViewHolder {
        // The inflated view is not attached to the parent, because RecyclerView attaches the row
        // itself.
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_trending_searches, parent, false)
        return TrendingSearchesViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return data?.let { it.size } ?: 0
    }


    class TrendingSearchesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var trendingName : TextView = view.findViewById(R.id.trendingName)
        var card : CardView = view.findViewById(R.id.card)
    }
}
