/*
 * Deletes the cart through the consumer's activity when invoked.
 */
package com.norsaria.jo3an.main.orders.order

class AddCartConfirmCallback(private val consumer: AddCartResultConsumer) : () -> Unit {
    override fun invoke() {
        consumer.orderActivity.deleteCart()
    }
}
