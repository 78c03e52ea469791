/*
 * Fills RecyclerView rows from a nullable list of restaurants from a search result. Each row shows
 * a logo, rating, delivery time and fee, minimum order and open state, plus a nested horizontal
 * list of that restaurant's dishes. onCreateViewHolder inflates item_market_search, the holder
 * looks up its views once, and onBindViewHolder fills them from the restaurant at that position. A
 * tap on the row container and a tap on any dish in the nested list both report the row position
 * through the same callback. A null list gives zero rows.
 */
package com.norsaria.jo3an.main.markets.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.markets.searchMarket.model.DishesByRestaurants
import com.norsaria.jo3an.utils.loadImage

/**
 * The callback receives the adapter position of the tapped row. Because it is a var, the caller
 * can swap it after construction, and both click paths pick up the new one at their next tap.
 */
class MarketSearchAdapter(private val data: List<DishesByRestaurants.Data.Restaurant>?, val activity: MainActivity, var callback: (position: Int) -> Unit) :
    RecyclerView.Adapter<MarketSearchAdapter.MarketSearchViewHolder>() {

    /**
     * Looks each child view up once when the row is created, so binding a recycled row does not
     * repeat findViewById.
     */
    class MarketSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rvProduct: RecyclerView = view.findViewById(R.id.rv_ims_product)
        val marketImage: ImageView = view.findViewById(R.id.iv_ims_market_image)
        val deliverFee: TextView = view.findViewById(R.id.restaurant_deliver_fee)
        val textRating: TextView = view.findViewById(com.norsaria.jo3aan.R.id.textRating)
        val container: ConstraintLayout = view.findViewById(R.id.view_ims_container)
        val name: TextView = view.findViewById(R.id.title)
        val deliverTime: TextView = view.findViewById(com.norsaria.jo3aan.R.id.textDeliveryTime)
        val minOrder: TextView = view.findViewById(com.norsaria.jo3aan.R.id.textMinimunOrder)
        val textOpen: TextView = view.findViewById(com.norsaria.jo3aan.R.id.textOpen)


    }

    /**
     * Any exception thrown here is caught, so the views set before the failure keep their new
     * values and the views after it keep whatever they had.
     */
    override fun onBindViewHolder(holder: MarketSearchViewHolder, position: Int) {
        try {
            // A null list or a null entry at this position skips every step below.
            data?.get(position)?.let { restaurant ->

                //setup market meals
                initMarketRecycler(position, holder.rvProduct, restaurant.dishes)

                // Visibility is set in both branches because a recycled row may still carry the
                // state of the restaurant it showed before. GONE collapses the logo's space when
                // there is no logo.
                if (!restaurant.logo.isNullOrEmpty()) {
                    holder.marketImage.loadImage(restaurant.logo)
                    holder.marketImage.visibility = View.VISIBLE
                } else
                    holder.marketImage.visibility = View.GONE

                // The rating is compared as text, so only the exact string "0.0" shows the dash
                // placeholder. For example, "8.5" becomes "8.5 / 10", while "0" becomes "0 / 10".
                if (restaurant.rating == "0.0"){
                    holder.textRating.text = "  - / 10"
                }else{
                    holder.textRating.text = "${restaurant.rating} / 10"

                }
                holder.name.text = restaurant.title
                // For example, "30" becomes "30 " followed by the MIN string.
                holder.deliverTime.text = restaurant.delivery_time + " " + activity.resources.getString(R.string.MIN)

                restaurant.delivery_fee.let {
                    // Only the exact text "0" counts as free delivery and is shown in green. A
                    // value such as "5" shows the delivery_fee label, then 5, then the currency
                    // string, in the hint color.
                    if (restaurant.delivery_fee == "0"){
                        holder.deliverFee.text = "${activity.resources.getString(R.string.free_delivery)}"
                        holder.deliverFee.setTextColor(
                            ContextCompat.getColor(
                                activity, R.color.newGreenColor))

                    }else{
                        holder.deliverFee.text = "${activity.resources.getString(R.string.delivery_fee)} ${restaurant.delivery_fee} ${activity.resources.getString(R.string.currency)}"
                        holder.deliverFee.setTextColor(
                            ContextCompat.getColor(
                                activity, R.color.hintColor)

                        )

                    }

                }



                // The listener is replaced on each bind and captures the position this row had
                // when it was bound.
                holder.container.setOnClickListener {
                    callback.invoke(position)
                }
                // Only "1" counts as open. Any other value shows the closed text in red on the d5
                // background.
                if  (restaurant.online == "1"){
                    holder.textOpen.text = activity.getString(R.string.open)
                    holder.textOpen.setTextColor(
                        ContextCompat.getColor(
                            activity, R.color.newGreenColor))
                    holder.textOpen.setBackgroundResource(R.drawable.e1)
                }else{
                    holder.textOpen.text = activity.getString(R.string.closed)
                    holder.textOpen.setTextColor(
                        ContextCompat.getColor(
                            activity, R.color.redColor))
                    holder.textOpen.setBackgroundResource(R.drawable.d5)


                }

                restaurant.minimun_order.let {
                    // Builds the minimum order text as the min label, the amount, then the
                    // currency string.
                    holder.minOrder.text = "${activity.resources.getString(R.string.min)} ${restaurant.minimun_order} ${activity.resources.getString(R.string.currency)}"
                }

            }
        } catch (e: Throwable) {
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MarketSearchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_market_search, parent, false)
        return MarketSearchViewHolder(
            view
        )
    }

    /**
     * On each bind, this creates a new MarketProductSearchAdapter and a horizontal
     * LinearLayoutManager, which replace whatever the recycled nested list held. The passed
     * position ties dish taps back to this row.
     */
    private fun initMarketRecycler(
        position: Int,
        recyclerView: RecyclerView,
        data: List<DishesByRestaurants.Data.Restaurant.Dishe?>?
    ) {
        try {
            // Tapping a product opens the restaurant at this row's position
            val adapter =
                MarketProductSearchAdapter(data) {
                    callback.invoke(position)
                }
            recyclerView.layoutManager =
                LinearLayoutManager(activity.applicationContext, RecyclerView.HORIZONTAL, false)
            // Clearing the item animator turns off change animations in the nested list.
            recyclerView.itemAnimator = null
            recyclerView.adapter = adapter
        } catch (e: Throwable) {
            // A failure during setup is logged with the tag "Error" and leaves the nested list as
            // it was.
            Log.e("Error", e.message.toString())
        }
    }

    /**
     * Returns 0 when the list is null.
     */
    override fun getItemCount() = data?.size ?: 0
}
