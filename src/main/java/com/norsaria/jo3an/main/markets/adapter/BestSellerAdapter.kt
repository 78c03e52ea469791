/*
 * Shows a list of best-seller categories, each row with an image and a title, and passes the
 * tapped row's category id as text to the callback given at construction. Each row gets its own
 * click listener while it is bound.
 */
package com.norsaria.jo3an.main.markets.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.restaurants.model.Categories
import com.norsaria.jo3an.utils.loadLocalImage2

class BestSellerAdapter(private val data: List<Categories>, val activity: Activity, var callback: (String) -> Unit) : RecyclerView.Adapter<BestSellerAdapter.BestSellerViewHolder>() {

    class BestSellerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: RoundedImageView = view.findViewById(R.id.riv_ibs_image)
        val title: TextView = view.findViewById(R.id.tv_ibs_title)
        val callbackSearch: LinearLayout = view.findViewById(R.id.ll_ibs_callback)

    }

    override fun onBindViewHolder(holder: BestSellerViewHolder, position: Int) {
        // runCatching swallows any exception thrown while binding, so a failed bind is silent and
        // the row keeps whatever its recycled views last showed.
        kotlin.runCatching {
            val category = data[position]


            // The listener captures this position's category, and each rebind replaces it, so a
            // recycled row never reports an earlier category.
            holder.callbackSearch.setOnClickListener {
                // toString on a null id yields the text "null", so the callback always receives a
                // non-null String.
                callback.invoke(category?.id.toString())
            }

            loadLocalImage2(holder.image, category?.image)
            holder.title.text = category?.title


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BestSellerViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_best_seller,
                parent, false
        )
        return BestSellerViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.size
}
