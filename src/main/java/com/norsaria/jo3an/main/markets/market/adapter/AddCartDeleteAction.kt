package com.norsaria.jo3an.main.markets.market.adapter

// Empties the whole cart once the user confirms, using the item state held by the consumer.
class AddCartDeleteAction(private val consumer: AddCartConsumer<*>) :
    () -> Unit {
    /**
     * Passing "all" with an empty second argument clears the whole cart, not just this dish.
     */
    override fun invoke() {
        consumer.adapter.deleteCart(
            consumer.view,
            "all",
            "",
            consumer.branch_id,
            consumer.dish_id,
            consumer.dish,
            consumer.position,
            consumer.progressBar,
            consumer.count,
            consumer.expandable,
            consumer.image,
            consumer.minus,
            consumer.background
        )
    }

}
