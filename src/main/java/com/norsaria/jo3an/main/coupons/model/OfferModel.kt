/*
 * Holds a parsed offers response as nested immutable data classes. Every field is nullable, so
 * callers must null-check at each level. The path runs from the response to a list of offers, then
 * to each offer's related object.
 */
package com.norsaria.jo3an.main.coupons.model

import com.norsaria.jo3an.api.base.ValidationError

/**
 * Nothing here requires data or errors to be set, so both may be null together.
 */
data class OfferModel(
    val data: Data?,
    val errors: ValidationError? ,
    val message: String?
) {
    /**
     * The offers list may be null.
     */
    data class Data(
        val offers: List<Offer>?,
        val result: String?
    ) {
        /**
         * Ids and validity dates stay as strings. RelatedObj stores branch_id and dish_id as Int,
         * so matching them needs a conversion.
         */
        data class Offer(
            val body: String?,
            val branch_id: String?,
            val city_name: String?,
            val created_at: String?,
            val description: String?,
            val dish_id: String?,
            val id: String?,
            val image: String?,
            val municipality_name: String?,
            val neighborhood_name: String?,
            val out_of_municipality: Boolean?,
            val related_obj: RelatedObj?,
            val related_type: String?,
            val title: String?,
            val valid_from: String?,
            val valid_to: String?
        ) {
            /**
             * Latitude and longitude are strings while distance is a Double, so coordinates must
             * be parsed before any numeric use.
             */
            data class RelatedObj(
                val branch_id: Int?,
                val city_name: String?,
                val dish_id: Int?,
                val distance: Double?,
                val latitude: String?,
                val longitude: String?,
                val municipality_id: Int?,
                val municipality_name: String?,
                val neighborhood_name: String?,
                val status: String?,
                val type: String?,
                val coupon_id: Int?,
                val coupon_code: String?
            )
        }
    }
}
