/*
 * Pickup-confirmation callback that opens BasketConfirmationFragment with the cart's subtotal,
 * total, bank-card flag and restaurant id, and records it as the current fragment.
 */
package com.norsaria.jo3an.main.basket

import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.addFragment

class CheckoutConfirmAction(private val owner: CheckoutClickListener) : () -> Unit {
    override fun invoke() {
        owner.fragment.basketConfirmationFragment = BasketConfirmationFragment().newInstance(
                owner.data.subtotal,
                owner.data.total,
                owner.data.restaurant!!.is_a_supporting_bank_card, owner.data.restaurant!!.restaurant_id.toString()
        )
        addFragment(owner.fragment.mainActivity, com.norsaria.jo3aan.R.id.content_frame, owner.fragment.basketConfirmationFragment!!, "SuggestRestaurantFragment")
        MainActivity.currentFragment = owner.fragment.basketConfirmationFragment
    }
}
