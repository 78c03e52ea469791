/*
 * Handles the server's reply to an add-to-cart request for one product row of the market grid. On
 * success it shows a toast, logs an analytics event, expands the row's quantity controls and
 * copies the returned cart item id and quantity into the adapter data and count view. On failure
 * it maps the global error code to a toast, a logout, the order-type dialog, or a confirm dialog
 * whose AddCartDeleteAction empties the cart using this same row state.
 */
package com.norsaria.jo3an.main.markets.market.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.Gson
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ResendCodeResult
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.utils.logAddToCartEvent
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.ToastableType

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Holds the tapped row's views and ids so each branch can update that row or start a follow-up
 * request for it; AddCartDeleteAction reads these same fields.
 */
class AddCartConsumer<T>(
    val adapter: MarketProductGridLayoutAdapter,
    val dish: DishesListResult.Data.Dishe, val expandable: ExpandableLayout,
    val position: Int, val count: TextView,
    val view: View, val branch_id: String,
    val dish_id: String,
    val progressBar: ProgressBar,
    val image: ImageView, val minus: ImageView,
    val background: LinearLayout,
    val disposable: Ref.ObjectRef<Disposable?>
) : Consumer<ResendCodeResult> {
    override fun accept(result: ResendCodeResult) {
        // Only a message equal to "success" counts as success; a missing message falls to the
        // error branch.
        if (result?.message.equals("success")) {
            adapter.activity.showToast(adapter.activity.resources.getString(R.string.Add_to_basket_success),ToastableType.Success)
            adapter.activity.getNav()
            // The price falls back to 0.0 when the dish has none, so the event always carries a
            // number.
            logAddToCartEvent(adapter.activity,
                Gson().toJson(dish.branch_title),
                dish.branch_id.toString(),"Restaurant",  "TRY",dish.price?.toDouble() ?:0.0)
            expandable.setExpanded(true)
            // Stores the server's cart item id and quantity in the adapter data for later changes
            // to this row; if that item has no cart_dish object, both assignments are skipped.
            adapter.data?.get(position)?.cart_dish?.id = result?.data?.cart_dish?.id
            adapter.data?.get(position)?.cart_dish?.quantity =
                result?.data?.cart_dish?.quantity
            count.text = result?.data?.cart_dish?.quantity
            adapter.clicked.invoke()
        } else {
            // Each listed global error code picks one reaction; any other code ends in the generic
            // error toast.
            if (result?.errors?.global.equals("the_selected_restaurant_does_not_deliver_to_your_location")) {
                adapter.dialogOrderType(
                    view,
                    branch_id,
                    dish_id,
                    dish,
                    position,
                    progressBar,
                    count,
                    expandable,
                    image,
                    minus,
                    background
                )
            } else if (result?.errors?.global.equals("this_dish_is_not_currently_available")) {
                adapter.activity.showToast(
                    adapter.activity.resources.getString(R.string.sorry_this_meal_is_no_longer_available)
                )
            } else if (result?.errors?.global.equals("the_selected_restaurant_is_not_currently_available_please_try_again_later_or_choose_a_different_one")) {
                adapter.activity.showToast(
                    adapter.activity.resources.getString(R.string.this_market_is_closed_at_this_time_of_the_day)
                )
            } else if (result?.errors?.global.equals("user_has_no_addresses")) {
                adapter.activity.showToast(
                    adapter.activity.resources.getString(R.string.pleaseSelectAddress)
                )
            } else if (result?.errors?.global.equals("cart_already_has_dishes_from_another_restaurant")) {
                // If the user confirms, AddCartDeleteAction asks the adapter to delete the whole
                // cart ("all") with this row's state.
                adapter.confirmOrderDialog(view, AddCartDeleteAction(this))
            } else if (result?.errors?.global.equals("exceeded_the_dish_maximum_order")) {
                adapter.activity.showToast(
                    adapter.activity.resources.getString(R.string.Maximum_order_exceeded)
                )
            } else if (result?.errors?.global.equals("user_not_defined")) {
                // These five session-related codes all end in logout.
                adapter.activity.logout()
            } else if (result?.errors?.global.equals("token_invalid")) {
                adapter.activity.logout()
            } else if (result?.errors?.global.equals("token_expired")) {
                adapter.activity.logout()
            } else if (result?.errors?.global.equals("token_not_provided")) {
                adapter.activity.logout()
            } else if (result?.errors?.global.equals("this_account_does_not_exist")) {
                adapter.activity.logout()
            } else if (result?.errors?.global.equals("validation_error")) {
                adapter.activity.showToast(
                    adapter.activity.resources.getString(R.string.validation_error)
                )
            } else {
                adapter.activity.showToast(
                    adapter.activity.resources.getString(R.string.someError)
                )
            }

            // After a failed add on a row still showing 0, the row returns to its not-in-cart
            // look: collapsed, rounded background, delete icon on the minus button.
            if (count.text.equals("0")) {
                expandable.setExpanded(false)
                progressBar.visibility = View.VISIBLE
                count.visibility = View.GONE
                background.setBackgroundResource(R.drawable.rounded_item_market)
                minus.setImageResource(R.drawable.ic_delete)
            }
        }
        // Runs after both branches, so the count is shown again whatever the result.
        progressBar.visibility = View.GONE
        count.visibility = View.VISIBLE
        // Ends the subscription the caller stored in the shared box once this response is handled.
        disposable.element?.dispose()
    }

}
