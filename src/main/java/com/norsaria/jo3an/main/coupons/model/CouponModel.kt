/*
 * Holds a coupon list response: data with coupons plus more_available and result strings, errors
 * with a global message, and a top-level message; every field is nullable.
 */
package com.norsaria.jo3an.main.coupons.model

data class CouponModel(
    val data: Data?,
    val errors: Errors?,
    val message: String?
) {
    data class Data(
        val coupons: List<Coupon>?,
        val more_available: String?,
        val result: String?
    ) {
        /**
         * Only suitable has a default, false, used when it is omitted at construction; every other
         * field must be passed explicitly.
         */
        data class Coupon(
            val code: String?,
            val coupon_code: String?,
            val description: String?,
            val discount: String?,
            val discount_type: String?,
            val id: String?,
            val max_allowed_discount: String?,
            val minimum_order: String?,
            val period_of_validity: String?,
            val title: String?,
            val type: String?,
            val use_stage: String?,
            val valid_from: String?,
            val valid_to: String?,
            val suitable: Boolean?=false
        )
    }

    data class Errors(
        val global: String?
    )
}
