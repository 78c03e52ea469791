/*
 * Coupon-removal callback: shows loading, then calls cart with an empty argument and "NONE".
 */
package com.norsaria.jo3an.main.basket

import com.norsaria.jo3an.utils.showLoading

class CouponDeleteAction(private val owner: CouponDeleteClickListener) : () -> Unit {
    override fun invoke() {
        owner.fragment.mainActivity.showLoading()
        owner.fragment.cart("", "NONE")
    }
}
