/*
 * Adapter for a RecyclerView of offer dishes, where each card shows the restaurant, the dish, the
 * pricing and the delivery terms. Views are inflated and looked up once per holder and refilled in
 * onBindViewHolder for each position. Both click paths go through the MainActivity passed in.
 * Tapping the logo adds a RestaurantFragment for the dish's branch. Tapping the card goes through
 * openDetails, which starts OrderActivity only when the dish is available.
 */
package com.norsaria.jo3an.main.home.mealsSections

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
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.showToast

/**
 * A null data list is accepted and counts as zero items.
 */
class MealsSectionAdapter(private val data:List<HomeModel.Data.Dishe.OfferDish>?, val activity: MainActivity):
    RecyclerView.Adapter<MealsSectionAdapter.MealsSectionViewHolder>() {



    override fun onBindViewHolder(holder: MealsSectionViewHolder, position: Int) {
        try {
            // Shadows the list field with the item at this position, so later references to data
            // mean the single dish.
            val data = data?.get(position)
            data?.let {
                holder.title.text = it.restaurant_title
                holder.description.text = it.dish_title
                holder.image.loadLocalImage2(it.dish_image)
                holder.restaurantLogo.loadLocalImage2(it.restaurant_logo)
                holder.restaurantLogo.setOnClickListener {
                    // The branch id is passed as a string, so the fragment receives the same form
                    // that openDetails puts under "BranchId".
                    val fragment = RestaurantFragment().newInstance(data.branch_id.toString())
                    activity.addFragment(R.id.content_frame, fragment, "RestaurantFragment")
                    MainActivity.setCurrentFragment(fragment)
                }
                holder.minimumOrder.text = "${data.minimun_order} ${data.currency}"
                holder.deliveryTime.text = "${data.delivery_time}"

                holder.openDetails.setOnClickListener {
                    openDetails(data)
                }
                // Only an exact fee of 0 shows the free-delivery text in green. Any other value,
                // such as 5, shows as "<delivery_fee label> 5 TL" in the zambezi colour.
                if (data.delivery_fee == 0) {
                    holder.deliverFee.text = activity.resources.getString(R.string.free_delivery)
                    holder.deliverFee.setTextColor(ContextCompat.getColor(activity, R.color.newGreenColor))
                } else {
                    holder.deliverFee.text = "${activity.resources.getString(R.string.delivery_fee)} ${data.delivery_fee} TL"
                    holder.deliverFee.setTextColor(ContextCompat.getColor(activity, R.color.zambezi))
                }
                // The rating view is shown only when open is the string "0" and is hidden
                // otherwise.
                if (data.open.equals("0")) {
                    holder.rating.visibility = View.VISIBLE
                } else {
                    holder.rating.visibility = View.GONE
                }
                // Compares as doubles, so values such as 20 and 20.0 count as equal and take the
                // no-discount branch. If both are null they also compare equal.
                if (data.cost?.toDouble() != data.price?.toDouble()) {
                    // In the discount branch the cost view gets price and the price view gets
                    // cost, and both are shown along with the badge.
                    holder.cost.text = "${data.price} ${data.currency}"
                    holder.price.text = "${data.cost} ${data.currency}"
                    holder.cost.visibility = View.VISIBLE
                    holder.discount.visibility = View.VISIBLE

                    if (data.discount_type == "PERCENTAGE") {
                        // The discount is cut to a whole number, so 12.7 shows as "% 12".
                        holder.discount.text = "% " + data.discount?.toDouble()?.toInt()
                    } else
                        holder.discount.text =
                            "${data.discount?.toDouble()?.toInt()} ${activity.resources.getString(R.string.currency)}"

                } else {
                    holder.price.text = "${data.price} ${data.currency}"
                    holder.discount.visibility = View.GONE
                    holder.cost.visibility = View.GONE
                }

            }
        }catch (e:Throwable){

        }

    }
    fun openDetails(data: HomeModel.Data.Dishe.OfferDish){
        // Only the exact string "1" counts as available. Any other value, null included, shows the
        // not-available toast instead.
        if(data.available == "1"){
            val bundle = Bundle()
            // The keys "id" and "BranchId" are what OrderActivity receives in its extras.
            bundle.putString("id",data.dish_id?.let { it.toString() })
            bundle.putString("BranchId",data.branch_id?.let { it.toString() })
            val intent = Intent(activity, OrderActivity::class.java)
            intent.flags = 0
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }else{
            activity.showToast(activity.resources.getString(R.string.meals_not_available))
        }

    }

    /**
     * Every card uses the same layout, since viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealsSectionViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.itme_special_offers, parent, false)
        return MealsSectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        // With a null list this returns 0, so onBindViewHolder is never called.
        return data?.size ?: 0
    }

    /**
     * Each findViewById runs once when the holder is created, and the bound views are then reused
     * across recycled positions.
     */
    class MealsSectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val restaurantLogo: RoundedImageView = view.findViewById(R.id.restaurantLogo)
        val image: ImageView = view.findViewById(R.id.image)
        val discount: TextView = view.findViewById(R.id.discount)
        val rating: TextView = view.findViewById(R.id.rating)
        val deliveryTime: TextView = view.findViewById(R.id.deliveryTime)
        val minimumOrder: TextView = view.findViewById(R.id.minimunOrder)
        val cost: TextView = view.findViewById(R.id.cost)
        val openDetails: CardView = view.findViewById(R.id.openDetails)
        val deliverFee: TextView = view.findViewById(R.id.restaurant_deliver_fee)
        val price: TextView = view.findViewById(R.id.price)

    }
}
