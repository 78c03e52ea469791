/*
 * Gson-mapped reply payload with result, order, rating and cart entry.
 */
package com.norsaria.jo3an.api.base

class DataReplay(
  val result: String?,
  val order_id: Int?,
  val rating: Boolean?,
  val cart_dish: CartDish
) {
  class CartDish(
    var id: String?,
    var quantity: String?
  )
}
