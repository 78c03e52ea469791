/*
 * Shows a nullable list of nearby restaurants as recycled rows of item_all_restaurants. Each row
 * displays the title, logo, minimum order, delivery time, rating, a new badge, open state and
 * delivery fee. A tap on a row reads App.market to pick the fragment type: a market-rankings or a
 * restaurant fragment for the item's id. That fragment is added to content_frame and passed to
 * MainActivity.setCurrentFragment. A null list gives zero rows.
 */
package com.norsaria.jo3an.main.home.popular

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadLocalImage2

class KitchensAdapter(
    private val data: List<HomeModel.Data.NearbyRestaurant>?,
    val activity: MainActivity
) : RecyclerView.Adapter<KitchensAdapter.KitchensViewHolder>() {
      /**
       * Looks up every row view once when the holder is created, so binding does not repeat
       * findViewById.
       */
      class KitchensViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val image: ImageView = view.findViewById(R.id.image)
        val new: ImageView = view.findViewById(R.id.iv_iar_new)
        val textMinimumOrder: TextView = view.findViewById(R.id.textMinimunOrder)
        val textDeliveryTime: TextView = view.findViewById(R.id.textDeliveryTime)
        val textRating: TextView = view.findViewById(R.id.textRating)
        val deliverFee: TextView = view.findViewById(R.id.restaurant_deliver_fee)
        val textOpen: TextView = view.findViewById(R.id.textOpen)
        val container: ConstraintLayout = view.findViewById(R.id.container)
    }

    override fun onBindViewHolder(holder: KitchensViewHolder, position: Int) {
        try {
            // A null list binds nothing, but getItemCount then reports 0, so this is not reached
            // in practice.
            data?.let {
                // A null element skips all binding, so a recycled row keeps the previous
                // restaurant's contents.
                it[position]?.let { kitchen ->
                    holder.title.text = kitchen.title
                    holder.image.loadLocalImage2(kitchen.logo)
                    // For example, minimun_order 20 shows as "TL 20".
                    holder.textMinimumOrder.text = "TL ${kitchen.minimun_order}"
                    holder.textDeliveryTime.text = kitchen.delivery_time

                    // This is an exact string match: "0.0" shows "  - / 10" and "8.5" shows "8.5 /
                    // 10"; any other zero form, such as "0", is printed as is.
                    if(kitchen.rating=="0.0"){
                        holder.textRating.text = "  - / 10"
                    }else{
                        holder.textRating.text = "${kitchen.rating} / 10"
                    }

                    // A null is_new counts as not new. Both branches set visibility because a
                    // recycled holder keeps the last row's state.
                    if (kitchen.is_new == true) {
                        holder.new.visibility = View.VISIBLE
                    } else holder.new.visibility = View.GONE

                    // Only the string "1" counts as open; any other value, null included, gets the
                    // closed text, colour and background.
                    if (kitchen.open == "1") {
                        holder.textOpen.text = activity.getString(R.string.open)
                        holder.textOpen.setTextColor(ContextCompat.getColor(activity, R.color.newGreenColor))
                        holder.textOpen.setBackgroundResource(R.drawable.e1)
                    } else {
                        holder.textOpen.text = activity.getString(R.string.closed)
                        holder.textOpen.setTextColor(ContextCompat.getColor(activity, R.color.redColor))
                        holder.textOpen.setBackgroundResource(R.drawable.d5)
                    }
                    // Only the exact string "0" is free. A fee of "5" shows the delivery_fee
                    // string, then " 5 TL", in the zambezi colour.
                    if (kitchen.delivery_fee=="0") {
                        holder.deliverFee.text = activity.resources.getString(R.string.free_delivery)
                        holder.deliverFee.setTextColor(ContextCompat.getColor(activity, R.color.newGreenColor))
                    } else {
                        holder.deliverFee.text = activity.resources.getString(R.string.delivery_fee) +" "+ kitchen.delivery_fee+" TL"
                        holder.deliverFee.setTextColor(ContextCompat.getColor(activity, R.color.zambezi))
                    }

                    // Each bind replaces the listener, so a tap always uses the restaurant bound
                    // last to this row.
                    holder.container.setOnClickListener {
                        // The flag is read when the row is tapped, not when it is bound, so its
                        // current value decides which fragment opens.
                        if (App.market) {
                            val fragment = MarketRankingsFragment().newInstance(kitchen.id)
                            activity.addFragment(R.id.content_frame, fragment, "MarketFragment")
                            MainActivity.setCurrentFragment(fragment)

                        } else {
                            val fragment = RestaurantFragment().newInstance(kitchen.id)
                            activity.addFragment(R.id.content_frame, fragment, "RestaurantFragment")
                            MainActivity.setCurrentFragment(fragment)

                        }

                    }
                }
            }
        } catch (t: Throwable) {
            // binding errors are ignored
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KitchensViewHolder {
        return KitchensViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_all_restaurants, parent, false)
        )

    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount() = data?.size ?: 0
}
