// Stand-in for Firebase Analytics (com.google.firebase.analytics): not served, and it would report to Google.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

/** Keeps the user and the events it is given in memory, where they can be read back. */
class FirebaseAnalytics private constructor() {
    private var user: String? = null
    val userId get() = user
    val userProperties = linkedMapOf<String, String?>()
    val loggedEvents = mutableListOf<Pair<String, Bundle?>>()

    fun setUserId(id: String?) {
        user = id
    }

    fun setUserProperty(name: String, value: String?) {
        // Any name is stored here; Firebase Analytics drops names that break its rules, such as
        // ones over 24 characters.
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle?) {
        // Events stay in memory as Bundle copies and are never uploaded, unlike Firebase
        // Analytics, which sends them to its servers.
        loggedEvents.add(name to params?.let { Bundle(it) })
    }

    object Event {
        const val ADD_PAYMENT_INFO = "add_payment_info"
        const val ADD_TO_CART = "add_to_cart"
        const val LOGIN = "login"
        const val PURCHASE = "purchase"
        const val REMOVE_FROM_CART = "remove_from_cart"
        const val SEARCH = "search"
        const val SELECT_CONTENT = "select_content"
        const val SELECT_ITEM = "select_item"
        const val SELECT_PROMOTION = "select_promotion"
        const val SIGN_UP = "sign_up"
        const val VIEW_ITEM = "view_item"
        const val VIEW_ITEM_LIST = "view_item_list"
        const val VIEW_PROMOTION = "view_promotion"
    }

    object Param {
        const val COUPON = "coupon"
        const val CREATIVE_NAME = "creative_name"
        const val CREATIVE_SLOT = "creative_slot"
        const val CURRENCY = "currency"
        const val DISCOUNT = "discount"
        const val ITEMS = "items"
        const val ITEM_ID = "item_id"
        const val ITEM_LIST_ID = "item_list_id"
        const val ITEM_LIST_NAME = "item_list_name"
        const val ITEM_NAME = "item_name"
        const val LOCATION_ID = "location_id"
        const val METHOD = "method"
        const val PAYMENT_TYPE = "payment_type"
        const val PRICE = "price"
        const val PROMOTION_ID = "promotion_id"
        const val PROMOTION_NAME = "promotion_name"
        const val QUANTITY = "quantity"
        const val SEARCH_TERM = "search_term"
        const val SHIPPING = "shipping"
        const val TRANSACTION_ID = "transaction_id"
        const val VALUE = "value"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}
