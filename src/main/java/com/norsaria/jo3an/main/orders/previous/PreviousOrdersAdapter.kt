/*
 * Shows a list of orders in a RecyclerView, one row per entry of a mutable list, with price,
 * status, rating, dish list and action buttons. onBindViewHolder reads the order at the row's
 * position and sets every view, skipping the whole price, status and cancel block when isSchedule
 * is true. Tapping cancel opens confirmOrderDialog, whose confirm button calls cancelOrder. That
 * method calls the API, writes the updated order back into the same list slot and rebinds only
 * that row. The list is shared by binding and cancelling, so a row always redraws from the current
 * entry at its index.
 */
package com.norsaria.jo3an.main.orders.previous

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.orders.OrderDetailsFragment
import com.norsaria.jo3an.main.orders.model.OrderListResult
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview.WriteReviewActivity
import com.norsaria.jo3an.utils.IntercomLogOrderCancelled
import com.norsaria.jo3an.utils.Log_OrderCancelled
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.loadResourceImage2
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.reorder
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * data holds nullable orders and is written in place by cancelOrder, so getItemCount and binding
 * see the updated entry; isSchedule set to true leaves prices, status, rating and the cancel
 * button untouched on bind.
 */
class PreviousOrdersAdapter(private var data: MutableList<OrderListResult.Data.Order?>, val activity: MainActivity, val isSchedule: Boolean) : RecyclerView.Adapter<PreviousOrdersAdapter.PreviousOrdersViewHolder>() {

    /**
     * Recycled rows keep the state of their last order, so each branch sets visibility and click
     * listeners again. Anything thrown while binding is caught at the end and ignored, which
     * leaves the rest of that row as it was from its previous order.
     */
    override fun onBindViewHolder(holder: PreviousOrdersViewHolder, position: Int) {
        try {
            // Entries may be null: in the non-schedule block the !! throws and lands in the catch,
            // while the shared fields below use safe calls and show empty text.
            val orderData = data[position]

            // Reset first so that only the non-TAKEAWAY "other status" branch below can show the
            // preparation time.
            holder.timeSection.visibility = View.GONE
            if (!isSchedule) {
                // The discount string is parsed as a number, so "0", a negative value or no number
                // at all takes the single-price branch. If the discount is positive but cost equals
                // price, neither price block's visibility is changed here. Example: discount "2",
                // cost "8", price "10" shows "8" next to "10", each followed by the currency string.
                if ((orderData!!.discount?.toDoubleOrNull() ?: 0.0) > 0) {
                    if (orderData.cost != orderData.price) {
                        holder.costConst.visibility = View.VISIBLE
                        holder.unCostConst.visibility = View.GONE
                        holder.cost.text = orderData.cost + " " + activity.resources.getString(R.string.currency)
                        holder.priceCost.text = orderData.price + " " + activity.resources.getString(R.string.currency)
                    }
                } else {
                    holder.price.text = orderData.cost + " " + activity.resources.getString(R.string.currency)
                    holder.costConst.visibility = View.GONE
                    holder.unCostConst.visibility = View.VISIBLE
                }



                // DELIVERED rows swap the status block for the rating block; the other statuses do
                // the reverse.
                if (orderData.status == "DELIVERED") {
                    holder.unDelivered.visibility = View.GONE
                    holder.delivered.visibility = View.VISIBLE
                    // When App.market is true the rating box is hidden, yet its text and click
                    // listener are still set below.
                    if (App.market) holder.ratingBackground.visibility = View.GONE
                    // A null rating_count falls back to 1, so only an explicit zero offers the
                    // review prompt. Example: count 0 shows "Rate the restaurant"; count 3 or null
                    // shows the rating as "7 / 10" when rating is 7.
                    if ((orderData.rating_count?.toInt() ?: 1) == 0) {
                        holder.ratingBackground.setBackgroundResource(R.drawable.rounded_g2)
                        holder.rating.text = activity.getString(R.string.Rate_the_restaurant)
                        // The restaurant travels as a JSON string and the order id as a plain
                        // string; the result returns to MainActivity under request code 1133.
                        holder.ratingBackground.setOnClickListener {
                            val data = Bundle()
                            data.putString("Restaurant", Gson().toJson(orderData.restaurant))
                            data.putString("id", orderData.id)
                            val intent = Intent(activity, WriteReviewActivity::class.java)
                            intent.flags = 0
                            intent.putExtras(data)
                            activity.startActivityForResult(intent, 1133)
                        }
                    } else {
                        holder.ratingBackground.setBackgroundResource(R.drawable.rounded_g)
                        holder.rating.text = "${orderData.rating} / 10"
                        // An empty listener replaces any review listener left by an unrated order
                        // that used this row before.
                        holder.ratingBackground.setOnClickListener {}
                    }
                } else if (orderData.status == "DECLINED") {
                    holder.unDelivered.visibility = View.VISIBLE
                    holder.delivered.visibility = View.GONE
                    holder.orderStatus.text = activity.getString(R.string.declined)
                    loadResourceImage2(holder.imageStatus, R.drawable.refused)
                    holder.orderStatusBackground.setBackgroundResource(R.drawable.d5)
                    holder.orderStatus.setTextColor(ContextCompat.getColor(activity, R.color.redColor))
                } else if (orderData.status == "CANCELED") {
                    holder.unDelivered.visibility = View.VISIBLE
                    holder.delivered.visibility = View.GONE
                    holder.orderStatus.text = activity.getString(R.string.canceled)
                    loadResourceImage2(holder.imageStatus, R.drawable.refused)
                    holder.orderStatus.setTextColor(ContextCompat.getColor(activity, R.color.redColor))
                    holder.orderStatusBackground.setBackgroundResource(R.drawable.d5)
                } else if (orderData.status == "PENDING") {
                    holder.unDelivered.visibility = View.VISIBLE
                    holder.delivered.visibility = View.GONE
                    holder.orderStatus.text = activity.getString(R.string.pending)
                    loadResourceImage2(holder.imageStatus, R.drawable.time_icon)
                    holder.orderStatus.setTextColor(ContextCompat.getColor(activity, R.color.backgroundButtons))
                    holder.orderStatusBackground.setBackgroundResource(R.drawable.e3)
                } else {
                    // Statuses other than the four above land here. A null order_type counts as
                    // non-takeaway. TAKEAWAY orders show their status without the time section.
                    holder.unDelivered.visibility = View.VISIBLE
                    holder.delivered.visibility = View.GONE
                    if (orderData.order_type?.equals("TAKEAWAY") != true) {
                        holder.timeSection.visibility = View.VISIBLE
                        // Shows time_to_prepare followed by the R.string.dk text, for example 20
                        // becomes "20 " plus that string.
                        holder.timeExcepted.text = "${orderData.time_to_prepare} ${activity.resources.getString(R.string.dk)}"
                    }
                    // Any status not listed, such as READY, shows the row's first look: the
                    // time icon and no status text.
                    when (orderData.status) {
                        "PENDING" -> {
                            loadResourceImage2(holder.imageStatus, R.drawable.time_icon)
                            holder.orderStatus.setTextColor(ContextCompat.getColor(activity, R.color.backgroundButtons))
                            holder.orderStatus.text = activity.resources.getString(R.string.pending)
                            holder.orderStatusBackground.setBackgroundResource(R.drawable.e3)
                        }
                        "PREPARING" -> {
                            loadResourceImage2(holder.imageStatus, R.drawable.preparing)
                            holder.orderStatus.text = activity.resources.getString(R.string.prepare)
                            holder.orderStatus.setTextColor(ContextCompat.getColor(activity, R.color.blue))
                            holder.orderStatusBackground.setBackgroundResource(R.drawable.e2)
                        }
                        "ON_THE_WAY" -> {
                            loadResourceImage2(holder.imageStatus, R.drawable.on_the_way)
                            holder.orderStatus.text = activity.resources.getString(R.string.on_the_way)
                            holder.orderStatus.setTextColor(ContextCompat.getColor(activity, R.color.newGreenColor))
                            holder.orderStatusBackground.setBackgroundResource(R.drawable.e1)
                        }
                        "DELIVERED" -> {
                        }
                        else -> {
                            loadResourceImage2(holder.imageStatus, R.drawable.time_icon)
                            holder.orderStatus.text = ""
                            holder.orderStatusBackground.setBackgroundResource(R.drawable.e3)
                        }
                    }
                }

                // The cancel link appears only for PENDING, PREPARING and READY. The listener
                // captures the position at bind time, and that index is what confirmOrderDialog
                // and cancelOrder use to find the order in data.
                if (orderData.status == "PENDING" || orderData.status == "PREPARING" || orderData.status == "READY") {
                    holder.cancelOrder.visibility = View.VISIBLE
                    holder.cancelOrder.setOnClickListener {
                        confirmOrderDialog(holder.cancelOrder,position)
                    }
                } else {
                    // Every other status, including ON_THE_WAY, DELIVERED, DECLINED and CANCELED,
                    // hides the link.
                    holder.cancelOrder.visibility = View.GONE
                }
            }
            // From here on the code runs for scheduled rows too, since it sits outside the
            // isSchedule check.
            holder.mainDate.text = orderData?.created_at

            // A null dish list becomes an empty one, so the nested list is cleared, not left
            // showing a previous order's dishes.
            initRecycler(holder.detailsBasketRecycler, orderData?.dishes ?: ArrayList<OrderListResult.Data.Order.Dishe>())
            loadLocalImage2(holder.restLogo, orderData?.restaurant?.logo, R.drawable.d9)
            holder.restName.text = orderData?.restaurant?.title
            holder.restLogo.setOnClickListener {
                // Opens the restaurant screen in content_frame and records it as
                // MainActivity.currentFragment.
                val fragment = RestaurantFragment().newInstance(orderData?.restaurant?.id)
                addFragment(activity, R.id.content_frame, fragment, "RestaurantFragment")
                MainActivity.currentFragment = fragment
            }
            holder.orderDetails.setOnClickListener {
                // The list order is converted to HomeModel.Data.RecentOrder by a Gson round trip,
                // so fields carry over only where their JSON names match and the rest stay unset.
                val json = Gson().toJson(orderData)
                val newOrder = Gson().fromJson(json, HomeModel.Data.RecentOrder::class.java)
                val fragment = OrderDetailsFragment().newInstance(newOrder, true,false)
                addFragment(activity, R.id.content_frame, fragment , "OrderDetailsFragment")
                MainActivity.currentFragment = fragment
            }

            // A null or false orderable hides the reorder icon; the click listener is still set
            // but cannot be reached while the icon is gone.
            if (orderData?.orderable == true) holder.reOrder.visibility = View.VISIBLE
            else holder.reOrder.visibility = View.GONE
            holder.reOrder.setOnClickListener {
                showLoading(activity)
                // Kotlin's toString on a null id yields the text "null", which is then passed as
                // the order id.
                reorder(activity, orderData?.id.toString(), holder.reOrder)
            }
        } catch (e: Throwable) { }
    }

    /**
     * Cancels the order at index pos by calling the API and updating the row. The request runs on
     * the IO scheduler and results arrive on the main thread, so list writes and view updates
     * happen there.
     */
    private fun cancelOrder(pos: Int) {
        hideKeyboard(activity)
        showLoading(activity)
        // The variable is declared before assignment so both callbacks can dispose the
        // subscription. The response is delivered through the main thread after subscribe returns,
        // so the variable is already set by then.
        var disposable: Disposable? = null

        disposable = ApiService.create().cancelOrder(data[pos]?.id)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe({
                    disposable?.dispose()
                    // A null or different message goes to the error branch; only the exact text
                    // "success" counts.
                    if (it.message.equals("success")) {
                        // Both analytics helpers read data[pos] before the slot is replaced below,
                        // so they record the order's values as they were before the cancel.
                        Log_OrderCancelled(activity,"TRY",data[pos]?.dishes,"",data[pos]?.order_type.toString(),data[pos]?.cost.toString())
                        IntercomLogOrderCancelled(activity,"TRY",data[pos]?.dishes,"",data[pos]?.order_type.toString(),data[pos]?.cost.toString())
                        // Without the order in the reply, the row keeps its order with the new status.
                        data[pos] = it.data?.order ?: data[pos]?.copy(status = it.data?.status)
                        // Rebinding runs onBindViewHolder for this row, which hides the cancel
                        // link once the new status is not PENDING, PREPARING or READY.
                        notifyItemChanged(pos)
                    } else {
                        // Five account or token errors log the user out, two known errors show
                        // their own message, and any other value, including a missing errors
                        // object, shows the generic error text.
                        when {
                            it.errors?.global.equals("user_not_defined") -> {
                                logout(activity)
                            }
                            it.errors?.global.equals("token_invalid") -> {
                                logout(activity)
                            }
                            it.errors?.global.equals("token_expired") -> {
                                logout(activity)
                            }
                            it.errors?.global.equals("token_not_provided") -> {
                                logout(activity)
                            }
                            it.errors?.global.equals("this_account_does_not_exist") -> {
                                logout(activity)
                            }
                            it.errors?.global.equals("validation_error") -> {
                                showToast(activity, activity.resources.getString(R.string.validation_error))
                            }
                            it.errors?.global.equals("this_order_can_no_longer_be_canceled") -> {
                                showToast(activity, activity.resources.getString(R.string.this_order_can_no_longer_be_canceled))
                            }
                            else -> {
                                showToast(activity , activity.resources.getString(R.string.someError))
                            }
                        }
                    }
                    // Loading closes after every successful response, including those that led to
                    // logout.
                    dissmisLoading(activity)
                }, {
                    // On a network or parsing failure the loading indicator closes with no
                    // message, and the row keeps its old order.
                    disposable?.dispose()
                    dissmisLoading(activity)
                })
    }

    /**
     * Builds a confirmation dialog from the delete-confirmation layout with cancel-order texts.
     * revealShow animates from the tapped view: with true on show, and with false plus the dialog
     * on confirm, back button and the Back key. Only confirm goes on to cancelOrder(pos).
     */
    fun confirmOrderDialog(view: View, pos: Int) {
        val dialogBuilder = android.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_delete_confirmation, null)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.create()
        // Not cancelable, so touches outside do not close it; the Back key is handled by the key
        // listener below.
        alertDialog.setCancelable(false)
        // Requesting the window feature has to happen before show(), which is why it comes right
        // after create().
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background lets the layout's own shape and the reveal animation
        // show without the default dialog frame.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialogView.findViewById<TextView>(R.id.title).text = activity.resources.getString(R.string.cancel_order)
        dialogView.findViewById<TextView>(R.id.body).text = activity.resources.getString(R.string.cancel_order_message)

        dialogView.findViewById<Button>(R.id.confirm).setOnClickListener {
            revealShow(activity, view, dialogView, false, alertDialog)
            cancelOrder(pos)
        }
        dialogView.findViewById<Button>(R.id.back).setOnClickListener {
            revealShow(activity, view, dialogView, false, alertDialog)
        }

        alertDialog.setOnShowListener {
            revealShow(activity, view, dialogView, true, null)
        }
        alertDialog.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    revealShow(activity, view, dialogView, false, alertDialog)
                    // Returning true consumes Back, so the closing animation replaces the dialog's
                    // default back handling.
                    return@setOnKeyListener true
                }
                else -> return@setOnKeyListener false
            }
        }
        alertDialog.show()
    }

    /**
     * Each bind attaches a new layout manager and PreviousDetailsBasketAdapter, replacing whatever
     * a recycled row held.
     */
    private fun initRecycler(rec: androidx.recyclerview.widget.RecyclerView, detailsData: List<OrderListResult.Data.Order.Dishe?>) {
        val detailsBasketAdapter = PreviousDetailsBasketAdapter(detailsData, activity)
        rec.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(rec.context)
        rec.itemAnimator = null // no item change animations
        rec.adapter = detailsBasketAdapter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviousOrdersViewHolder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return PreviousOrdersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_previous_order_new, parent, false))
    }

    /**
     * Null entries count as rows too, so they are bound like any other position.
     */
    override fun getItemCount() = data.size


    /**
     * Looks up every row view once per inflated layout so binding only sets values. Some field
     * names differ from their ids: delivered reads R.id.Delivered and orderDetails reads
     * R.id.restaurant.
     */
    class PreviousOrdersViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val detailsBasketRecycler = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.detailsBasketRecycler)
        val ratingBackground = view.findViewById<LinearLayout>(R.id.ratingBackground)
        val orderStatusBackground = view.findViewById<LinearLayout>(R.id.orderStatusBackground)
        val rating = view.findViewById<TextView>(R.id.rating)
        val price = view.findViewById<TextView>(R.id.price)
        val unDelivered = view.findViewById<LinearLayout>(R.id.unDelivered)
        val delivered = view.findViewById<LinearLayout>(R.id.Delivered)
        val imageStatus = view.findViewById<ImageView>(R.id.imageStatus)
        val orderStatus = view.findViewById<TextView>(R.id.orderStatus)
        val cost = view.findViewById<TextView>(R.id.cost)
        val priceCost = view.findViewById<TextView>(R.id.priceCost)
        val unCostConst = view.findViewById<ConstraintLayout>(R.id.unCostConst)
        val costConst = view.findViewById<ConstraintLayout>(R.id.costConst)
        val restLogo = view.findViewById<ImageView>(R.id.restLogo)
        val restName = view.findViewById<TextView>(R.id.restName)
        val orderDetails = view.findViewById<LinearLayout>(R.id.restaurant)
        val reOrder = view.findViewById<ImageView>(R.id.reOrder)
        val mainDate = view.findViewById<TextView>(R.id.main_date)
        val timeSection = view.findViewById<LinearLayout>(R.id.time_section)
        val timeExcepted = view.findViewById<TextView>(R.id.time_excepted)
        val cancelOrder = view.findViewById<TextView>(R.id.cancel_order)
    }


}
