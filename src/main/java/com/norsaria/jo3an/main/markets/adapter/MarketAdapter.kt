/*
 * Binds restaurant entries to market cards, filling in logo, cover, minimum order, delivery time,
 * title, delivery-fee label and open or closed badge. The takeaway flag set at construction hides
 * the delivery-fee views. Tapping a card opens a MarketRankingsFragment for that restaurant in the
 * activity's content_frame. It also records that fragment in MainActivity.currentFragment. The
 * activity must be the MainActivity that holds content_frame.
 */
package com.norsaria.jo3an.main.markets.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadLocalImage2

/**
 * takeaway is read on each bind, so changing it only affects rows bound afterwards unless the
 * adapter is notified.
 */
class MarketAdapter(private val data: List<RestaurantList.Data.Restaurant>, val activity: MainActivity, var takeaway: Boolean = false) : RecyclerView.Adapter<MarketAdapter.MarketViewHolder>() {

    class MarketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val addFragment: CardView = view.findViewById(R.id.cv_im_add_fragment)
        val imageProduct: ImageView = view.findViewById(R.id.iv_im_image_product)
        val imageMarket: ImageView = view.findViewById(R.id.iv_im_image_market)
        val minimumOrder: TextView = view.findViewById(R.id.tv_im_minimum_order)
        val deliveryTime: TextView = view.findViewById(R.id.tv_im_delivery_time)
        val status: TextView = view.findViewById(R.id.tv_im_status)
        val point: TextView = view.findViewById(R.id.tv_im_point)
        val deliveryPrice: TextView = view.findViewById(R.id.tv_im_delivery_price)
        val marketTitle: TextView = view.findViewById(R.id.tv_im_market_title)
    }

    override fun onBindViewHolder(holder: MarketViewHolder, position: Int) {
        val restaurant = data[position]

        loadLocalImage2(holder.imageMarket,restaurant?.big_logo)
        // The minimum order is shown as received, with " TL" after it and no number formatting.
        holder.minimumOrder.text="${restaurant?.minimun_order} TL"
        holder.deliveryTime.text=restaurant?.delivery_time

        loadLocalImage2(holder.imageProduct,restaurant?.cover_image)
        holder.marketTitle.text=restaurant?.title


        // Both branches set visibility because holders are recycled, and a view hidden for one row
        // would otherwise stay hidden on the next.
        if (takeaway) {
            holder.deliveryPrice.visibility = View.GONE
            holder.point.visibility=View.GONE
        } else {
            holder.deliveryPrice.visibility = View.VISIBLE
            holder.point.visibility=View.VISIBLE
        }
        // The fee is compared as text, so only exactly "0" counts as free. For example, "0.00"
        // takes the else branch and shows the fee label with "0.00 TL".
        if (restaurant?.delivery_fee == "0") {
            holder.deliveryPrice.text =
                activity.resources.getString(R.string.free_delivery)
            holder.deliveryPrice.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.newGreenColor
                )
            )
        } else {
            holder.deliveryPrice.text =
                "${activity.resources.getString(R.string.delivery_fee)} ${restaurant?.delivery_fee} TL"
            // The colour is reset in each branch because a recycled row may still carry the green
            // used for free delivery.
            holder.deliveryPrice.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.zambezi
                )
            )
        }
        // Only the exact string "1" counts as open. Any other value, null included, shows the
        // closed label with the red colour and the d5 background.
        if (restaurant?.online == "1") {
            holder.status.text =
                activity.getString(R.string.open)
            holder.status.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.newGreenColor
                )
            )
            holder.status.setBackgroundResource( R.drawable.e1)
        } else {
            holder.status.text =
                activity.getString(R.string.closed)
            holder.status.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.redColor
                )
            )
            holder.status.setBackgroundResource( R.drawable.d5)
        }

        // The listener captures this row's restaurant, so the fragment receives the id of the card
        // tapped.
        holder.addFragment.setOnClickListener {
            val fragment = MarketRankingsFragment().newInstance(restaurant?.id)
            // The fragment is added under the tag "MarketFragment" before currentFragment is
            // updated, so the activity's record matches the fragment now on screen.
            addFragment(activity, R.id.content_frame, fragment, "MarketFragment")
            MainActivity.currentFragment = fragment
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MarketViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_market,
            parent, false
        )
        return MarketViewHolder(itemView)
    }

    override fun getItemCount(): Int = data.size
}
