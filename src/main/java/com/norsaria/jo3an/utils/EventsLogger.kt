/*
 * Activity extension functions that report user actions to Firebase Analytics: searches, list and
 * category views, promotions, product clicks and views, cart changes, payment, purchase, order
 * updates and cancellations, coupons, wishlist, reviews, login and sign-up. Every function first
 * stores FirebaseAnalytics.getInstance(this) in the shared top-level firebaseAnalytics, then fills
 * a Bundle and passes it to logEvent. Most send one event per call, but log_CartViewed sends one
 * per cart item. Some use Firebase's predefined Event and Param constants, and others use custom
 * literal event names or keys. The functions never call one another, so they can be used in any
 * order.
 */
package com.norsaria.jo3an.utils

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.orders.model.OrderListResult

/**
 * Shared by every function in the file and reassigned on each call, so it holds the instance
 * fetched for the most recent calling activity. Code outside these functions that reads it before
 * any of them has run gets UninitializedPropertyAccessException.
 */
lateinit var firebaseAnalytics: FirebaseAnalytics

/**
 * The search text goes under the standard SEARCH_TERM key of a SEARCH event.
 */
fun Activity.Log_ProductsSearched(search_term: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.SEARCH_TERM, search_term)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
}

/**
 * Both arguments are stored as strings under the standard list keys of a VIEW_ITEM_LIST event.
 */
fun Activity.Log_ProductListViewed(item_list_name: String, item_list_id: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_LIST_ID, item_list_id)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST, bundle)
}


/**
 * Uses the custom event name "view_category" but reuses the ITEM_LIST_ID and ITEM_LIST_NAME keys.
 * A category's id and name therefore arrive under the same keys as a product list view.
 */
fun Activity.Log_CategoryViewed(category_name: String, category_id: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_LIST_ID, category_id)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, category_name)
    }
    firebaseAnalytics.logEvent("view_category", bundle)
}


/**
 * The creative and location arguments default to null. Bundle.putString still stores the key with
 * a null value when any of them is omitted.
 */
fun Activity.Log_PromotionViewed(
    promotion_id: String,
    promotion_name: String,
    creative_name: String? = null,
    creative_slot: String? = null,
    location_id: String? = null
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.PROMOTION_ID, promotion_id)
        putString(FirebaseAnalytics.Param.PROMOTION_NAME, promotion_name)
        putString(FirebaseAnalytics.Param.CREATIVE_NAME, creative_name)
        putString(FirebaseAnalytics.Param.CREATIVE_SLOT, creative_slot)
        putString(FirebaseAnalytics.Param.LOCATION_ID, location_id)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_PROMOTION, bundle)
}


/**
 * Builds the same five parameters as Log_PromotionViewed but logs SELECT_PROMOTION.
 */
fun Activity.Log_PromotionClicked(
    promotion_id: String,
    promotion_name: String,
    creative_name: String? = null,
    creative_slot: String? = null,
    location_id: String? = null
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.PROMOTION_ID, promotion_id)
        putString(FirebaseAnalytics.Param.PROMOTION_NAME, promotion_name)
        putString(FirebaseAnalytics.Param.CREATIVE_NAME, creative_name)
        putString(FirebaseAnalytics.Param.CREATIVE_SLOT, creative_slot)
        putString(FirebaseAnalytics.Param.LOCATION_ID, location_id)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_PROMOTION, bundle)
}

/**
 * The value argument is stored as a Double under the PRICE key, not VALUE.
 */
fun Activity.Log_ProductClicked(
    item_id: String,
    item_name: String,
    item_list_name: String,
    currency: String,
    value: Double
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, item_name)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putDouble(FirebaseAnalytics.Param.PRICE, value)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle)
}

/**
 * Same parameters and keys as Log_ProductClicked; only the event differs (VIEW_ITEM).
 */
fun Activity.Log_ProductViewed(
    item_id: String,
    item_name: String,
    item_list_name: String,
    currency: String,
    value: Double
) {


    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, item_name)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putDouble(FirebaseAnalytics.Param.PRICE, value)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
}



/**
 * quantity is stored as a String under QUANTITY. The price is a Double under PRICE.
 */
fun Activity.Log_ProductAdded(
    item_id: String,
    item_name: String,
    item_list_name: String,
    quantity: String,
    currency: String,
    value: Double
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, item_name)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
        putString(FirebaseAnalytics.Param.QUANTITY, quantity)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putDouble(FirebaseAnalytics.Param.PRICE, value)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle)
}


/**
 * Every string argument is nullable. A null is stored as a null entry for its key rather than
 * being skipped.
 */
fun Activity.Log_ProductRemoved(
    item_id: String?,
    item_name: String?,
    item_list_name: String?,
    currency: String?,
    value: Double
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, item_name)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putDouble(FirebaseAnalytics.Param.PRICE, value)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle)
}


/**
 * Sends a separate "view_cart" event for each cart entry, and each one carries the same list
 * title. A null list sends nothing, and so does an empty list.
 */
fun Activity.log_CartViewed(items: List<BasketOrderModel.Data.Cart.Dishe?>?, title: String?) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)

    // map is used only to loop; the list it builds is discarded.
    items?.map {
        val bundle = Bundle().apply {
            // Values pass through toString() on a nullable receiver. A null entry or field
            // therefore becomes the text "null" instead of a null value.
            putString("item_id", it?.cart_dish_id.toString())
            putString("item_name", it?.title.toString())
            // item_total is written to both "price" and "value" as text, so an item_total of 45
            // gives "45" under each key.
            putString("price", it?.item_total.toString())
            putString("value", it?.item_total.toString())
            putString("discount", "")
            putString("discount_percentage", "")
            putString("item_list_name", title)
            putString("item_category", "")
            putString("quantity", it?.quantity.toString())
        }
        firebaseAnalytics.logEvent("view_cart", bundle)
    }
}


/**
 * The amount goes under VALUE as a Double, with coupon, currency and payment type as strings.
 */
fun Activity.Log_PaymentInfoEntered(
    coupon: String,
    currency: String,
    payment_type: String,
    value: Double
) {

    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.COUPON, coupon)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putString(FirebaseAnalytics.Param.PAYMENT_TYPE, payment_type)
        putDouble(FirebaseAnalytics.Param.VALUE, value)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, bundle)
}


/**
 * Logs a PURCHASE event from a whole order. The custom "order_id" key sits beside Firebase's
 * standard keys, and the currency is fixed to "TRY".
 */
fun Activity.Log_OrderCompleted(
    item:
    OrderListResult.Data.Order
) {

    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    // Dish ids are joined with " - ", so dishes with ids 7 and 12 give "7 - 12". A null dish or id
    // appears as "null" in the text, and a null dishes list leaves ITEMS null.
    val itemIds = item.dishes?.map {
        it?.dish?.id
    }?.joinToString(" - ")
    val bundle = Bundle().apply {
        putString("order_id", item.id)
        putString(FirebaseAnalytics.Param.DISCOUNT, item.discount)
        // discount_method_amount is what fills the COUPON key.
        putString(FirebaseAnalytics.Param.COUPON, item.discount_method_amount)
        putString(FirebaseAnalytics.Param.ITEM_LIST_ID, item.branch?.branch_id)
        putString(FirebaseAnalytics.Param.ITEMS, itemIds)
        item.price?.let { putDouble(FirebaseAnalytics.Param.PRICE, it.toDouble()) }
        item.cost?.let { putDouble(FirebaseAnalytics.Param.VALUE, it.toDouble()) }
        putString(FirebaseAnalytics.Param.CURRENCY, "TRY")
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle)
}


/**
 * Every argument is stored as a String, including VALUE, and the event is logged as
 * SELECT_CONTENT.
 */
fun Activity.Log_OrderUpdated(
    currency: String,
    items: String?,
    transaction_id: String?,
    shipping: String?,
    value: String?
) {

    firebaseAnalytics = FirebaseAnalytics.getInstance(this)

    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id)
        putString(FirebaseAnalytics.Param.SHIPPING, shipping)
        putString(FirebaseAnalytics.Param.VALUE, value)
        putString(FirebaseAnalytics.Param.ITEMS, items)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
}

/**
 * The cancellation is logged as REMOVE_FROM_CART, the same event that Log_ProductRemoved sends.
 * Only the parameters tell the two apart.
 */
fun Activity.Log_OrderCancelled(
    currency: String,
    items: List<OrderListResult.Data.Order.Dishe?>?,
    transaction_id: String,
    shipping: String,
    value: String
) {

    firebaseAnalytics = FirebaseAnalytics.getInstance(this)

    // Dish ids are joined the same way as in Log_OrderCompleted, and a null list leaves ITEMS
    // null.
    val itemIds = items?.map {
        it?.dish?.id
    }?.joinToString(" - ")

    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putString(FirebaseAnalytics.Param.TRANSACTION_ID, transaction_id)
        putString(FirebaseAnalytics.Param.SHIPPING, shipping)
        putString(FirebaseAnalytics.Param.VALUE, value)
        putString(FirebaseAnalytics.Param.ITEMS, itemIds)
    }
    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, bundle)
}


/**
 * The description goes under ITEMS and maxDiscount under VALUE, both as strings.
 */
fun Activity.Log_CouponEntered(coupon: String, maxDiscount: String, description: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.COUPON, coupon)
        putString(FirebaseAnalytics.Param.ITEMS, description)
        putString(FirebaseAnalytics.Param.VALUE, maxDiscount)
    }
    firebaseAnalytics.logEvent("coupon_entered", bundle)
}

fun Activity.Log_CouponApplied(
    coupon_code: String?,
    coupon_id: String?,
    maxDiscount: String?,
    description: String?
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        // The custom key "COUPON_ID" is spelled in upper case, unlike the lower-case standard keys
        // beside it.
        putString("COUPON_ID", coupon_id)
        putString(FirebaseAnalytics.Param.COUPON, coupon_code)
        putString(FirebaseAnalytics.Param.ITEMS, description)
        putString(FirebaseAnalytics.Param.VALUE, maxDiscount)
    }
    firebaseAnalytics.logEvent("coupon_applied", bundle)
}


/**
 * Unlike the other coupon functions, this one stores maxDiscount as a Double rather than a String.
 */
fun Activity.Log_CouponDenied(coupon_code: String, maxDiscount: Double, description: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.COUPON, coupon_code)
        putString(FirebaseAnalytics.Param.ITEMS, description)
        putDouble(FirebaseAnalytics.Param.VALUE, maxDiscount)
    }
    firebaseAnalytics.logEvent("coupon_denied", bundle)
}

fun Activity.Log_CouponRemoved(coupon: String, maxDiscount: String, description: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.COUPON, coupon)
        putString(FirebaseAnalytics.Param.ITEMS, description)
        putString(FirebaseAnalytics.Param.VALUE, maxDiscount)
    }
    firebaseAnalytics.logEvent("coupon_removed", bundle)
}

/**
 * Custom event name "add_to_wishlist". The price goes under PRICE as a Double.
 */
fun Activity.Log_ProductAddedtoWishlist(
    item_id: String,
    item_name: String,
    item_list_name: String,
    currency: String,
    value: Double
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, item_name)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putDouble(FirebaseAnalytics.Param.PRICE, value)
    }
    firebaseAnalytics.logEvent("add_to_wishlist", bundle)
}

/**
 * Custom event name "remove_from_wish_list", with the same parameters as the add-to-wishlist
 * event.
 */
fun Activity.Log_ProductRemovedfromWishlist(
    item_id: String,
    item_name: String,
    item_list_name: String,
    currency: String,
    value: Double
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, item_name)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putDouble(FirebaseAnalytics.Param.PRICE, value)
    }
    firebaseAnalytics.logEvent("remove_from_wish_list", bundle)
}

/**
 * Same parameters as Log_ProductAdded, quantity included, but under the custom event
 * "add_cart_from_wish_list".
 */
fun Activity.Log_WishlistProductAddedtoCart(
    item_id: String,
    item_name: String,
    item_list_name: String,
    quantity: String,
    currency: String,
    value: Double
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, item_id)
        putString(FirebaseAnalytics.Param.ITEM_NAME, item_name)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, item_list_name)
        putString(FirebaseAnalytics.Param.QUANTITY, quantity)
        putString(FirebaseAnalytics.Param.CURRENCY, currency)
        putDouble(FirebaseAnalytics.Param.PRICE, value)
    }
    firebaseAnalytics.logEvent("add_cart_from_wish_list", bundle)
}


/**
 * A null order still logs "review_product", with a null ITEM_ID and ITEMS and no PRICE.
 * ITEM_LIST_NAME becomes the text "null" because toString() runs on the null title.
 */
fun Activity.Log_ProductReviewed(order: HomeModel.Data.RecentOrder?
) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val itemIds = order?.dishes?.map {
        it?.dish?.id
    }?.joinToString(" - ")
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, order?.id)
        // Dish ids are joined with " - " as in the order events.
        putString(FirebaseAnalytics.Param.ITEMS,itemIds)
        putString(FirebaseAnalytics.Param.ITEM_LIST_NAME,
            order?.restaurant?.title.toString()
        )
        putString(FirebaseAnalytics.Param.CURRENCY, "TRY")
        order?.price?.let { putDouble(FirebaseAnalytics.Param.PRICE,it.toDouble()) }
    }
    firebaseAnalytics.logEvent("review_product", bundle)
}

/**
 * The sign-in method goes under METHOD, with the event name given as the literal "login".
 */
fun Activity.Log_LogIn(method: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.METHOD, method)
    }
    firebaseAnalytics.logEvent("login", bundle)
}

/**
 * Same single METHOD parameter as Log_LogIn, under the literal event name "sign_up".
 */
fun Activity.Log_Register(method: String) {
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    val bundle = Bundle().apply {
        putString(FirebaseAnalytics.Param.METHOD, method)
    }
    firebaseAnalytics.logEvent("sign_up", bundle)
}
