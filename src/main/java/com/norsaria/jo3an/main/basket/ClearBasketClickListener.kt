/*
 * Asks for confirmation before emptying the basket; deletion runs only if the dialog invokes
 * ClearBasketAction.
 */
package com.norsaria.jo3an.main.basket

import android.view.View
import com.norsaria.jo3an.R

class ClearBasketClickListener(val fragment: BasketFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.confirmOrderDialog(fragment.resources.getString(R.string.do_you_want_to_empty_basket), fragment.resources.getString(R.string.delete), ClearBasketAction(this))
    }
}
