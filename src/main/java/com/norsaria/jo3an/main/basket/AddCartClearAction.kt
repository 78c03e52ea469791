/*
 * Confirm-dialog callback that asks the owning BasketFragment to call deleteCart("all", "").
 */
package com.norsaria.jo3an.main.basket

class AddCartClearAction(private val owner: AddCartResultConsumer) : () -> Unit {
    override fun invoke() {
        owner.fragment.deleteCart("all", "")
    }
}
