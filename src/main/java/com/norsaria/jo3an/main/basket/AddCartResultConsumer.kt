/*
 * Handles the server reply to an add-to-basket request. A "success" message shows a success toast
 * and refreshes through fragment.cart(). Any other reply maps errors.global to a toast, a confirm
 * dialog or a logout. Every comparison is case-sensitive, and a null errors or global falls
 * through to the generic someError toast, because a null string never equals a non-null one. Both
 * branches end by disposing whatever Disposable the shared Ref holds.
 */
package com.norsaria.jo3an.main.basket

import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ResendCodeResult
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.showToast
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

/**
 * The disposable Ref is a mutable box shared with the caller and read only inside accept, so it
 * can be filled after this consumer is built; if it is still empty when the reply arrives, nothing
 * is disposed.
 */
class AddCartResultConsumer(val fragment: BasketFragment, private val disposable: Ref.ObjectRef<Disposable?>) : Consumer<ResendCodeResult> {
    override fun accept(response: ResendCodeResult) {
        if (response.message.equals("success", ignoreCase = false)) {
            fragment.mainActivity.showToast(fragment.resources.getString(R.string.Add_to_basket_success), ToastableType.Success)
            fragment.cart()
        } else {
            // Map the server's error key to a message; session errors log the user out
            if (response.errors?.global.equals("the_selected_restaurant_does_not_deliver_to_your_location", ignoreCase = false)) {
                // App.market picks market wording instead of restaurant wording for the same
                // server key.
                fragment.mainActivity.showToast(fragment.resources.getString(if (App.market) R.string.market_not_deliver_in_your_area else R.string.restaurant_not_deliver_in_your_area))
            } else if (response.errors?.global.equals("this_dish_is_not_currently_available", ignoreCase = false)) {
                fragment.mainActivity.showToast(fragment.resources.getString(R.string.sorry_this_meal_is_no_longer_available))
            } else if (response.errors?.global.equals("the_selected_restaurant_is_not_currently_available_please_try_again_later_or_choose_a_different_one", ignoreCase = false)) {
                fragment.mainActivity.showToast(fragment.resources.getString(R.string.this_restaurant_is_closed_at_this_time_of_the_day))
            } else if (response.errors?.global.equals("user_has_no_addresses", ignoreCase = false)) {
                fragment.mainActivity.showToast(fragment.resources.getString(R.string.pleaseSelectAddress))
            } else if (response.errors?.global.equals("cart_already_has_dishes_from_another_restaurant", ignoreCase = false)) {
                // On this conflict, confirming runs AddCartClearAction, which only empties the
                // cart; the dish is not added again here.
                fragment.confirmOrderDialog(fragment.resources.getString(R.string.do_you_want_to_empty_basket), fragment.resources.getString(R.string.delete), AddCartClearAction(this))
            } else if (response.errors?.global.equals("user_not_defined", ignoreCase = false)) {
                // This key and the next four session keys all end in logout.
                logout(fragment.mainActivity)
            } else if (response.errors?.global.equals("token_invalid", ignoreCase = false)) {
                logout(fragment.mainActivity)
            } else if (response.errors?.global.equals("token_expired", ignoreCase = false)) {
                logout(fragment.mainActivity)
            } else if (response.errors?.global.equals("token_not_provided", ignoreCase = false)) {
                logout(fragment.mainActivity)
            } else if (response.errors?.global.equals("this_account_does_not_exist", ignoreCase = false)) {
                logout(fragment.mainActivity)
            } else if (response.errors?.global.equals("validation_error", ignoreCase = false)) {
                fragment.mainActivity.showToast(fragment.resources.getString(R.string.validation_error))
            } else {
                fragment.mainActivity.showToast(fragment.resources.getString(R.string.someError))
            }
            // Loading is dismissed after every error outcome, including the logout cases.
            dissmisLoading(fragment.mainActivity)
        }
        // Runs on both the success and error paths, so the subscription ends after one reply.
        disposable.element?.dispose()
    }
}
