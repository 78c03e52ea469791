/*
 * Shows offer dishes as cards inside MainActivity. onBindViewHolder fills one card per dish and
 * wires two taps: the restaurant logo opens a MarketRankingsFragment for the dish's branch, and
 * the card itself goes through openDetails, which starts OrderActivity only for available dishes.
 * The list may be null, which yields an empty adapter.
 */
package com.norsaria.jo3an.main.home.adapter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.showToast

class MealsMarketSectionAdapter(
    private val data: List<HomeModel.Data.Dishe.OfferDish>?,
    val activity: MainActivity
) :
    RecyclerView.Adapter<MealsMarketSectionAdapter.MealsSectionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealsSectionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itme_special_offers_market, parent, false)
        return MealsSectionViewHolder(view)
    }

    /**
     * A null list reports zero items, so onBindViewHolder is never called for it.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: MealsSectionViewHolder, position: Int) {

        // Any exception while binding is swallowed. A row that fails midway keeps whatever a
        // recycled holder showed before for the fields not yet set.
        runCatching {
            data?.get(position)?.let { dish ->
                holder.title.text = dish.restaurant_title
                holder.description.text = dish.dish_title
                holder.image.loadLocalImage2(dish.dish_image)
                holder.restaurantLogo.loadLocalImage2(dish.restaurant_logo)
                // The listener captures this dish, so a recycled holder gets a fresh listener on
                // each bind. The fragment is added under the tag "MarketFragment" and then
                // registered as MainActivity's current fragment.
                holder.restaurantLogo.setOnClickListener {
                    activity.apply {
                        MarketRankingsFragment().newInstance(
                            dish.branch_id.toString()
                        ).also {
                            addFragment(R.id.content_frame, it, "MarketFragment")
                            MainActivity.setCurrentFragment(it)
                        }
                    }

                }
                holder.minimumOrder.text = dish.minimun_order.toString() + " " +dish.currency
                holder.deliveryTime.text = dish.delivery_time.toString()
                holder.openDetails.setOnClickListener {
                  openDetails(dish)

                }
                // A fee of 0 shows the free-delivery text in green. A fee of 5, for example, shows
                // the delivery_fee string followed by " 5 TL" in the other color.
                if(dish.delivery_fee==0){
                    holder.deliverFee.text=activity.resources.getString(R.string.free_delivery)
                    holder.deliverFee.setTextColor(ContextCompat.getColor(activity,R.color.newGreenColor))
                }else{
                    // The fee suffix is the literal "TL", not dish.currency.
                    holder.deliverFee.text=activity.resources.getString(R.string.delivery_fee)+" "+dish.delivery_fee+" TL"
                    holder.deliverFee.setTextColor(ContextCompat.getColor(activity,
                        R.color.zambezi))
                }

                // The rating view is shown only when open is exactly "0". Any other value,
                // including null, hides it.
                if (dish.open == "0")
                    holder.rating.visibility = View.VISIBLE
                else holder.rating.visibility = View.GONE

                // A cost different from the price means the dish is discounted
                if (dish.cost?.toDouble() != dish.price?.toDouble()) {
                    holder.cost.text = "${dish.price} ${dish.currency}"
                    holder.price.text = "${dish.cost} ${dish.currency}"
                    holder.cost.visibility = View.VISIBLE
                    holder.discount .visibility = View.VISIBLE
                    // The discount is truncated, not rounded, so 12.9 prints as "% 12".
                    // Non-percentage discounts append the currency string resource instead of
                    // dish.currency.
                    if (dish.discount_type == "PERCENTAGE")
                        holder.discount .text = "% ${dish.discount?.toDouble()?.toInt()}"
                    else
                        holder.discount .text = "${dish.discount?.toDouble()?.toInt()} ${activity.resources.getString(R.string.currency)}"
                } else {
                    // Both views are hidden here so a recycled holder does not keep a discount
                    // from an earlier dish.
                    holder.price.text = "${dish.price} ${dish.currency}"
                    holder.discount .visibility = View.GONE
                    holder.cost.visibility = View.GONE
                }
            }
        }
    }
    /**
     * Only available == "1" opens the order screen. Every other value, including null, shows the
     * not-available toast. A null dish_id or branch_id is stored as a null string under "id" or
     * "BranchId".
     */
    fun openDetails(mDish: HomeModel.Data.Dishe.OfferDish) {

        if (mDish.available == "1") {
            val b = Bundle()
            b.putString("id", mDish.dish_id?.toString())
            b.putString("BranchId", mDish.branch_id?.toString())
            val i = Intent(activity, OrderActivity::class.java)
            i.flags = 0
            i.putExtras(b)
            activity.startActivity(i)

        } else {
            activity.showToast(activity.resources.getString(R.string.meals_not_available))
        }
    }
    /**
     * Each view is looked up once when the row is inflated and then reused on every bind.
     */
    class MealsSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val restaurantLogo: RoundedImageView = view.findViewById(R.id.restaurantLogo)
        val image: ImageView = view.findViewById(R.id.image)
        val discount : TextView = view.findViewById(R.id.discount)
        val rating: TextView = view.findViewById(R.id.rating)
        val deliveryTime: TextView = view.findViewById(R.id.deliveryTime)
        val minimumOrder: TextView = view.findViewById(R.id.minimunOrder)
        val cost: TextView = view.findViewById(R.id.cost)
        val openDetails: CardView = view.findViewById(R.id.openDetails)
        val deliverFee : TextView = view.findViewById(R.id.restaurant_deliver_fee)
        val price: TextView = view.findViewById(R.id.price)

    }

}
