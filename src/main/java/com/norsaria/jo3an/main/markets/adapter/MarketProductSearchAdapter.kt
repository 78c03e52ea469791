/*
 * Lists dishes from a restaurant search, each with image, title, description and a price block.
 * The price block shows either the plain price or a discounted cost beside the original price. Any
 * tap on a row calls the same no-argument callback, so the caller learns that a dish was tapped
 * but not which one.
 */
package com.norsaria.jo3an.main.markets.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.markets.searchMarket.model.DishesByRestaurants
import com.norsaria.jo3an.utils.loadLocalImage2
import java.util.Locale

/**
 * data may be null, and so may any entry in it. Both cases are handled in binding and in the item
 * count.
 */
class MarketProductSearchAdapter(private val data: List<DishesByRestaurants.Data.Restaurant.Dishe?>?, private var callback: () -> Unit) : RecyclerView.Adapter<MarketProductSearchAdapter.ProductViewHolder>() {

    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_imp_image)
        val price: TextView = view.findViewById(R.id.tv_imp_price)
        val originalPrice: TextView = view.findViewById(R.id.tv_imp_original_price)
        val name: TextView = view.findViewById(R.id.tv_imp_title)
        val description: TextView = view.findViewById(R.id.tv_imp_description)
        val container: ConstraintLayout = view.findViewById(R.id.cl_imp_container)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        kotlin.runCatching {
            val dishe = data?.get(position)
            // A null entry leaves the row untouched, so it keeps whatever a recycled holder last
            // displayed.
            dishe?.let {
                holder.name.text = dishe.title
                holder.description.text = dishe.description
                holder.container.setOnClickListener {
                    callback.invoke()
                }
                loadLocalImage2(holder.image, dishe.image)
                // Only null, empty, "0", "0.0" and "0.00" count as no discount. Any other text,
                // "0.000" for example, takes the discount branch.
                if (dishe.discount.isNullOrEmpty() || dishe.discount == "0.0" || dishe.discount == "0.00" || dishe.discount == "0")
                {
                    holder.price.text = "${String.format(Locale.ENGLISH, "%.2f", dishe.price?.toDouble())} TRY"
                    // originalPrice is cleared because holders are recycled and may still show an
                    // old strike price.
                    holder.originalPrice.text = ""
                }
                else
                {
                    // With a discount, cost is shown as the price and price as the original. For
                    // example, price "25" and cost "20" give "20.00 TRY" and "25.00 TRY".
                    holder.price.text = "${String.format(Locale.ENGLISH, "%.2f", dishe.cost?.toDouble())} TRY"
                    holder.originalPrice.text =
                        "${String.format(Locale.ENGLISH, "%.2f", dishe.price?.toDouble())} TRY"
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_market_product_search,
            parent, false
        )
        return ProductViewHolder(itemView)
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount(): Int = data?.size ?: 0
}
