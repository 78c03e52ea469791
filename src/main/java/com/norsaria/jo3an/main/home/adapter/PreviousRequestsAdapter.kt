/*
 * Shows the user's recent orders as list rows with title, cost and date, and turns each row's
 * buttons into navigation: a review screen, an order-details fragment, or a reorder request. Each
 * bind reads one RecentOrder from the nullable list and wires listeners that act through the
 * hosting MainActivity. Binding also checks the shared showDialogReview flag, so the result
 * callback fires for an unrated order only while that flag is still true.
 */
package com.norsaria.jo3an.main.home.adapter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.orders.OrderDetailsFragment
import com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview.WriteReviewActivity
import com.norsaria.jo3an.showDialogReview
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.reorder
import com.norsaria.jo3an.utils.showLoading

/**
 * result receives an order and its id as text when a bound order is unrated and the shared review
 * flag is set.
 */
class PreviousRequestsAdapter(
    private val data: List<HomeModel.Data.RecentOrder>?,
    val activity: MainActivity,
    var result: (recentOrder: HomeModel.Data.RecentOrder, orderId: String) -> Unit
) : RecyclerView.Adapter<PreviousRequestsAdapter.OrdersViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdersViewHolder {
        return OrdersViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_previous_requests, parent, false)
        )
    }

    override fun onBindViewHolder(holder: OrdersViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this is only reached with a non-null list and
        // an in-range position.
        data?.get(position)?.let { item ->
            holder.apply {
                textTitle.text = item.restaurant?.title
                textCost.text = item.cost + " " + activity.resources.getString(R.string.currency)
                textCreatedDate.text = item.created_date

                // Only the exact text "0.0" counts as unrated. Clearing the shared flag before
                // calling back stops later binds, on this or any other row, from firing it again
                // until something sets the flag back to true.
                if (item.rating == "0.0" && showDialogReview) {
                    showDialogReview = false
                    result.invoke(item, "" + item.id)
                }
                if (App.market) {
                    ratingBackground.visibility = View.GONE
                }
                // A null rating_count falls back to 1 and so hides the button. For example, a
                // count of 0 shows it and a count of 3 hides it.
                if (item.rating_count?.toInt() ?: 1 == 0) {
                    ratingBackground.visibility = View.VISIBLE
                    // Passes the restaurant as a Gson JSON string under "Restaurant" and the order
                    // id under "id". The result comes back to MainActivity under request code
                    // 1133.
                    ratingBackground.setOnClickListener {
                        activity.apply {
                            val bundle = Bundle()
                            val gson = Gson()
                            val myJson = gson.toJson(item.restaurant)
                            bundle.putString("Restaurant", myJson)
                            bundle.putString("id", item.id)

                            val intent = Intent(activity, WriteReviewActivity::class.java)
                            intent.flags = 0
                            intent.putExtras(bundle)

                            activity.startActivityForResult(intent, 1133)
                        }
                    }
                } else {
                    ratingBackground.visibility = View.GONE
                    // Views are recycled, so the click handler left from a row that showed the
                    // button is replaced with an empty one.
                    ratingBackground.setOnClickListener {}
                }

                moreDetails.setOnClickListener {
                    val orderDetailsFragment = OrderDetailsFragment().newInstance(item, true, false)
                    activity.addFragment(R.id.content_frame, orderDetailsFragment, "OrderDetailsFragment")
                    MainActivity.setCurrentFragment(orderDetailsFragment)
                }

                if (item.orderable == true) {
                    reOrder.visibility = View.VISIBLE
                } else {
                    reOrder.visibility = View.GONE
                }

                // The listener is attached even when the icon is hidden. The loading indicator is
                // shown first, and reorder receives the icon view along with the order id.
                reOrder.setOnClickListener {
                    activity.showLoading()
                    activity.reorder(item.id.toString(), reOrder)
                }
            }
        }
    }

    override fun getItemCount() = data?.size ?: 0

    /**
     * Looks up every child view once per inflated row, so binds reuse these references instead of
     * searching again.
     */
    class OrdersViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textTitle: TextView = view.findViewById<TextView>(R.id.textTitle)
        val rating: TextView = view.findViewById<TextView>(R.id.rating)
        val ratingBackground: LinearLayout = view.findViewById<LinearLayout>(R.id.ratingBackground)
        val moreDetails: ImageView = view.findViewById<ImageView>(R.id.more_details)
        val reOrder: ImageView = view.findViewById<ImageView>(R.id.reOrder)
        val textCreatedDate: TextView = view.findViewById<TextView>(R.id.textCreatedDate)
        val textCost: TextView = view.findViewById<TextView>(R.id.textCost)
    }
}
