/*
 * Starts checkout from the basket, gated first on the restaurant being open and then on the
 * subtotal reaching the minimum order, each failure showing its own toast. When both checks pass,
 * it logs an initiate-checkout event. TAKEAWAY carts then get a pickup-confirmation dialog that
 * hands off to CheckoutConfirmAction. Other carts open BasketConfirmationFragment directly. In
 * both cases the new fragment is stored on the BasketFragment and in MainActivity.currentFragment.
 */
package com.norsaria.jo3an.main.basket

import android.view.View
import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.logInitiateCheckoutEvent
import com.norsaria.jo3an.utils.showToast

class CheckoutClickListener(val fragment: BasketFragment, val data: BasketOrderModel.Data) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (data.restaurant?.open == true) {
            // A missing min_order or subtotal counts as 0.0, so a null minimum always passes. For
            // example, min 50 with subtotal 42.5 fails and shows the minimum-order toast.
            if (data.restaurant.min_order?.toDouble() ?: 0.0 <= data.subtotal?.toDouble() ?: 0.0) {
                // Logs the cart as JSON, the dish count (0 if absent), currency "TRY" and the
                // total, or 0.0 when it is missing.
                logInitiateCheckoutEvent(fragment.mainActivity, Gson().toJson(data.cart), "", "check_out",
                        data.cart?.dishes?.size ?: 0, true, "TRY", data.total?.toDouble() ?: 0.0)
                // An exact match is required; a null or any other delivery type skips the pickup
                // dialog.
                if (data.cart?.delivery_type == "TAKEAWAY") {
                    fragment.confirmOrderDialog(if (App.market) fragment.resources.getString(R.string.Market_pick_up_serviceMsg) else fragment.resources.getString(R.string.Restaurant_pick_up_serviceMsg),
                            if (App.market) fragment.resources.getString(R.string.Market_pick_up_service) else fragment.resources.getString(R.string.Restaurant_pick_up_service), CheckoutConfirmAction(this))
                } else {
                    // Built the same way as in CheckoutConfirmAction, so a change to these
                    // arguments must be made in both places.
                    fragment.basketConfirmationFragment = BasketConfirmationFragment().newInstance(
                            data.subtotal,
                            data.total,
                            data.restaurant.is_a_supporting_bank_card, data.restaurant.restaurant_id.toString()
                    )
                    addFragment(fragment.mainActivity, com.norsaria.jo3aan.R.id.content_frame, fragment.basketConfirmationFragment!!, "SuggestRestaurantFragment")
                    MainActivity.currentFragment = fragment.basketConfirmationFragment
                }
            } else {
                // The toast shows the raw min_order value between the two string resources.
                fragment.mainActivity.showToast("${fragment.resources.getString(R.string.order_amount_you_entered)} ${data.restaurant.min_order} ${fragment.resources.getString(R.string.currency)}")
            }
        } else {
            fragment.mainActivity.showToast(fragment.resources.getString(R.string.restaurant_is_closed))
        }
    }
}
