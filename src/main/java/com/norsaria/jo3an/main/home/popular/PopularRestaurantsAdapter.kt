/*
 * Binds a nullable list of restaurant records into RecyclerView rows, each inflated from one item
 * layout whose views are looked up once per holder. Each bind fills the logo, rating, delivery
 * time and fee, open state, minimum order and categories. The status string changes the logo size
 * and the offers label, and the takeaway flag hides the fee and its separator. Tapping a row reads
 * the global App.market flag to open a market rankings screen or a restaurant screen, then stores
 * that fragment in MainActivity.currentFragment.
 */
package com.norsaria.jo3an.main.home.popular

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadImage

/**
 * takeaway and status are vars read on every bind, so changing them only affects rows bound
 * afterwards.
 */
class PopularRestaurantsAdapter(
    private val data: List<RestaurantList.Data.Restaurant>?,
    val activity: MainActivity, var takeaway: Boolean = false, var status: String
) : RecyclerView.Adapter<PopularRestaurantsAdapter.PopularRestaurantsViewHolder>() {

    /**
     * Any Throwable raised while binding ends the bind quietly, so the row keeps whatever the
     * steps before the failure had set.
     */
    override fun onBindViewHolder(holder: PopularRestaurantsViewHolder, position: Int) {
        try {
            // A null list or a null element at this position skips binding entirely.
            data?.get(position)?.let { currentRest ->

                loadImage(holder.restLogo, currentRest.logo)

                // "Ad" sets the logo to 160 by 160 in raw pixels, and requestLayout makes the new
                // size apply; offers show only when offers_amount is non-empty.
                if (status == "Ad") {
                    holder.restLogo.layoutParams.height = 160
                    holder.restLogo.layoutParams.width = 160
                    holder.restLogo.requestLayout()
                    if (currentRest.offers_amount.isNullOrEmpty()) {
                        holder.offers.visibility = View.GONE
                    } else {
                        holder.offers.visibility = View.VISIBLE


                    }

                }

                // "Offers" shows the label even when the amount is empty; for any other status the
                // visibility stays as the layout or an earlier bind left it.
                if (status == "Offers") {
                    holder.offers.visibility = View.VISIBLE

                }
                // The text is set for every status, including rows where the label is hidden.
                holder.offers.text = currentRest.offers_amount

                // Comparing with true makes a null is_new count as not new.
                if (currentRest.is_new == true)
                    holder.new_.visibility = View.VISIBLE
                else
                    holder.new_.visibility = View.GONE




                // The rating is compared as text, so only exactly "0.0" gets the dash; "8.5"
                // becomes "8.5 / 10" and "0" becomes "0 / 10".
                if (currentRest.rating == "0.0") {
                    holder.textRating.text = "  - / 10"

                } else {
                    holder.textRating.text = "${currentRest.rating} / 10"

                }

                // Both branches set visibility because a reused holder may still carry the other
                // state.
                if (takeaway) {

                    holder.deliverFee.visibility = View.GONE
                    holder.point.visibility = View.GONE

                } else {

                    holder.deliverFee.visibility = View.VISIBLE
                    holder.point.visibility = View.VISIBLE

                }

                holder.name.text = currentRest.title

                holder.deliverTime.text =
                    "${currentRest.delivery_time} ${activity.resources.getString(R.string.MIN)}"


                // Only the exact text "0" counts as free; a fee of "1.5" shows the delivery fee
                // label, then 1.5, then the currency, in the hint color.
                if (currentRest.delivery_fee == "0") {

                    holder.deliverFee.text =
                        activity.resources.getString(R.string.free_delivery)

                    holder.deliverFee.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.newGreenColor
                        )
                    )

                } else {
                    holder.deliverFee.text =
                        "${activity.resources.getString(R.string.delivery_fee)} ${currentRest.delivery_fee} ${activity.resources.getString(
                            R.string.currency
                        )}"
                    holder.deliverFee.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.hintColor
                        )
                    )

                }

                // The listener captures this bind's record, and App.market is read when the row is
                // tapped, not when it is bound.
                holder.restContainer.setOnClickListener {
                    if(App.market){
                        val fragment = MarketRankingsFragment().newInstance(currentRest.id)
                        activity.addFragment(
                            com.norsaria.jo3aan.R.id.content_frame,
                            fragment,
                            "MarketFragment"
                        )
                        // The shared currentFragment is updated right after the fragment is added.
                        MainActivity.currentFragment = fragment
                    }else{
                        val fragment = RestaurantFragment().newInstance(currentRest.id)
                        activity.addFragment(
                            com.norsaria.jo3aan.R.id.content_frame,
                            fragment,
                            "RestaurantFragment"
                        )
                        MainActivity.currentFragment = fragment
                    }

                }

                // Only "1" means open; any other value, null included, shows the closed text and
                // background.
                if (currentRest.online == "1") {
                    holder.textOpen.text = activity.getString(R.string.open)
                    holder.textOpen.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.newGreenColor
                        )
                    )
                    holder.textOpen.setBackgroundResource(R.drawable.e1)
                } else {
                    holder.textOpen.text = activity.getString(R.string.closed)
                    holder.textOpen.setTextColor(ContextCompat.getColor(activity, R.color.redColor))
                    holder.textOpen.setBackgroundResource(R.drawable.d5)

                }
                holder.minOrder.text =
                    "${activity.resources.getString(R.string.min)} ${currentRest.minimun_order} ${activity.resources.getString(
                        R.string.currency
                    )}"
                // With titles "Pizza" and "Burgers" this gives "Pizza - Burgers"; null categories
                // set null text.
                holder.categories.text = currentRest.categories?.map { it.title }?.joinToString(" - ")


            }
        }catch (e:Throwable){
            return
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the returned view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopularRestaurantsViewHolder {
        return PopularRestaurantsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_popular_restaurant,
                parent,
                false
            )
        )
    }

    /**
     * A null list reports zero rows, so no binds happen.
     */
    override fun getItemCount(): Int = data?.size ?: 0


    /**
     * Every child view is looked up once here, so binds reuse these references instead of
     * searching the layout again.
     */
    class PopularRestaurantsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val restContainer: LinearLayout = view.findViewById(com.norsaria.jo3aan.R.id.restContainer)
        val restLogo: ImageView = view.findViewById(com.norsaria.jo3aan.R.id.restLogo)
        val textRating: TextView = view.findViewById(com.norsaria.jo3aan.R.id.textRating)
        val name: TextView = view.findViewById(com.norsaria.jo3aan.R.id.restaurant_name)
        val deliverTime: TextView = view.findViewById(com.norsaria.jo3aan.R.id.restaurant_deliver_time)
        val minOrder: TextView = view.findViewById(com.norsaria.jo3aan.R.id.min_order)
        val categories: TextView = view.findViewById(com.norsaria.jo3aan.R.id.categories)
        val textOpen: TextView = view.findViewById(R.id.textOpen2)
        val deliverFee: TextView = view.findViewById(R.id.restaurant_deliver_fee)
        val point: TextView = view.findViewById(R.id.tv_ipr_point)
        val new_: ImageView = view.findViewById(R.id.iv_ipr_new)
        val offers: TextView = view.findViewById(R.id.tv_ipr_offer)

    }
}
