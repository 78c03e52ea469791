/*
 * Clear-basket confirm callback calling deleteCart("all", "") on the fragment.
 */
package com.norsaria.jo3an.main.basket

class ClearBasketAction(private val owner: ClearBasketClickListener) : () -> Unit {
    override fun invoke() {
        owner.fragment.deleteCart("all", "")
    }
}
