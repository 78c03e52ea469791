/*
 * Opens a delete-coupon confirmation dialog; only confirming runs CouponDeleteAction, which shows
 * loading and requests the cart again.
 */
package com.norsaria.jo3an.main.basket

import android.view.View
import com.norsaria.jo3an.R

class CouponDeleteClickListener(val fragment: BasketFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.confirmOrderDialog(fragment.resources.getString(R.string.Do_you_want_to_delete_the_coupon), fragment.resources.getString(R.string.delete), CouponDeleteAction(this))
    }
}
