/*
 * Handles the server reply to an add-to-cart request from OrderActivity. It turns the reply's
 * message or global error code into a toast, a dialog, a logout or the success path. The consumer
 * shares a Ref holding the subscription's Disposable, which it disposes at the end of every reply.
 * The caller should fill that Ref before a reply arrives; otherwise the disposal is skipped.
 */
package com.norsaria.jo3an.main.orders.order

import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ResendCodeResult
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.logAddToCartEvent
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.refresh
import com.norsaria.jo3an.utils.refreshDishes
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.ToastableType

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

/**
 * The Ref is read only at the end of accept, so its element may be set after this consumer is
 * built.
 */
class AddCartResultConsumer(val orderActivity: OrderActivity,
                               private val disposable: Ref.ObjectRef<Disposable?>) : Consumer<ResendCodeResult> {
    override fun accept(result: ResendCodeResult) {
        // ignoreCase is false, so the match is case-sensitive: "Success" or a null message falls
        // through to the error checks.
        if (result.message.equals("success", false)) {
            orderActivity.showToast(orderActivity.resources.getString(R.string.Add_to_basket_success), ToastableType.Success)
            (App.currentDisplayedActivity as? MainActivity)?.getNav()
            orderActivity.finish()
            // The restaurant is logged as JSON, and the price falls back to 0.0 when the dish or
            // its price is null.
            orderActivity.logAddToCartEvent(Gson().toJson(orderActivity.dishe?.restaurant), orderActivity.dishe?.restaurant?.id, "Restaurant",
                    "TRY", orderActivity.dishe?.price?.toDouble() ?: 0.0)
            orderActivity.refresh()
            this.orderActivity.refreshDishes()
        } else if (result.errors?.global.equals("the_selected_restaurant_does_not_deliver_to_your_location", false)) {
            orderActivity.dialogOrderType()
        } else if (result.errors?.global.equals("this_dish_is_not_currently_available", false)) {
            orderActivity.showToast(orderActivity.resources.getString(R.string.sorry_this_meal_is_no_longer_available))

        } else if (result.errors?.global.equals(
                        "the_selected_restaurant_is_not_currently_available_please_try_again_later_or_choose_a_different_one",
                        false)) {
            orderActivity.showToast(orderActivity.resources.getString(R.string.this_restaurant_is_closed_at_this_time_of_the_day))

        } else if (result.errors?.global.equals("user_has_no_addresses", false)) {
            orderActivity.showToast(orderActivity.resources.getString(R.string.pleaseSelectAddress))

        } else if (result.errors?.global.equals("cart_already_has_dishes_from_another_restaurant", false)) {
            // The cart holds another restaurant's dishes, so a confirm dialog opens; confirming
            // runs AddCartConfirmCallback, which deletes the cart.
            orderActivity.confirmOrderDialog(AddCartConfirmCallback(this))
        } else if (result.errors?.global.equals("exceeded_the_dish_maximum_order", false)) {
            orderActivity.showToast(orderActivity.resources.getString(R.string.Maximum_order_exceeded))
        } else if (result.errors?.global.equals("user_not_defined", false)) {
            // Each of the five codes from user_not_defined through this_account_does_not_exist
            // logs the user out.
            orderActivity.logout()
        } else if (result.errors?.global.equals("token_invalid", false)) {
            orderActivity.logout()
        } else if (result.errors?.global.equals("token_expired", false)) {
            orderActivity.logout()
        } else if (result.errors?.global.equals("token_not_provided", false)) {
            orderActivity.logout()
        } else if (result.errors?.global.equals("this_account_does_not_exist", false)) {
            orderActivity.logout()
        } else if (result.errors?.global.equals("validation_error", false)) {
            orderActivity.showToast(orderActivity.resources.getString(R.string.validation_error))
        } else {
            orderActivity.showToast(orderActivity.resources.getString(R.string.someError))
        }
        // Runs after every branch, ending the subscription once its reply is handled; the safe
        // call skips disposal while the Ref is empty.
        disposable.element?.dispose()
    }
}
