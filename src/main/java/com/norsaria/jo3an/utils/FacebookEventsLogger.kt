/*
 * Sends Facebook App Events, making a new AppEventsLogger from the Activity for each event. The
 * content fields are built by contentParams, which the view, cart, wishlist and checkout events
 * reuse. Checkout adds an item count and a yes or no payment flag on top. Events with a price pass
 * it to logEvent as the value to sum, outside the Bundle. Purchases go through logPurchase, and
 * registration and restaurant events send parameters only.
 */
package com.norsaria.jo3an.utils

import android.app.Activity
import android.os.Bundle

import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger

import java.math.BigDecimal
import java.util.Currency

/**
 * Facebook App Events. Each call makes its logger from the Activity, as EventsLogger.kt does with
 * FirebaseAnalytics.
 */
private fun contentParams(contentData: String?, contentId: String?, contentType: String?, currency: String?) =
        Bundle().apply {
            // Bundle.putString accepts null, so a null argument is stored under its key as null
            // rather than left out.
            putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData)
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId)
            putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType)
            putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency)
        }

/**
 * A plain function taking the Activity, unlike the three content events that follow.
 */
fun logCompleteRegistrationEvent(activity: Activity, registrationMethod: String) {
    val params = Bundle().apply {
        putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod)
    }
    AppEventsLogger.newLogger(activity).logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params)
}

fun Activity.logViewContentEvent(contentType: String, contentData: String, contentId: String?, currency: String, price: Double) {
    // price goes to logEvent as the value to sum, beside the parameter Bundle rather than inside
    // it.
    AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, price,
            contentParams(contentData, contentId, contentType, currency))
}

fun Activity.logAddToCartEvent(contentData: String, contentId: String?, contentType: String, currency: String, price: Double) {
    AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price,
            contentParams(contentData, contentId, contentType, currency))
}

fun Activity.logAddToWishlistEvent(contentData: String, contentId: String?, contentType: String, currency: String, price: Double) {
    AppEventsLogger.newLogger(this).logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, price,
            contentParams(contentData, contentId, contentType, currency))
}

fun logInitiateCheckoutEvent(
        activity: Activity,
        contentData: String,
        contentId: String,
        contentType: String,
        numItems: Int,
        paymentInfoAvailable: Boolean,
        currency: String,
        totalPrice: Double
) {
    // apply adds to the Bundle that contentParams returns, so the checkout event carries the four
    // content fields plus these two.
    val params = contentParams(contentData, contentId, contentType, currency).apply {
        putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems)
        // The Boolean is sent as the library's yes or no constant, not as true or false.
        putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE,
                if (paymentInfoAvailable) AppEventsConstants.EVENT_PARAM_VALUE_YES else AppEventsConstants.EVENT_PARAM_VALUE_NO)
    }
    AppEventsLogger.newLogger(activity).logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, totalPrice, params)
}

/**
 * Takes the amount as a BigDecimal and a java.util.Currency, e.g. Currency.getInstance("USD").
 */
fun Activity.logPurchseEvent(purchaseAmount: BigDecimal, currency: Currency) {
    AppEventsLogger.newLogger(this).logPurchase(purchaseAmount, currency)
}

/**
 * A custom "Restaurants" event with the shown restaurant's fields, each sent as text under its own
 * name.
 */
fun logRestaurantsEvent(
        activity: Activity,
        moreInformation: String,
        categories: String,
        area: Any?, id: Any?, title: Any?, restaurant_category_id: Any?, link: Any?, review: Any?,
        is_open_now: Any?, is_push_deliver: Any?, tags: Any?, food_rating: Any?, speed_rating: Any?,
        logo: Any?, area_delivery: Any?, delivery_time: Any?, delivery_time_after_accepted: Any?,
        busy: Any?, service_rating: Any?, online: Any?, minimun_order: Any?, favorite: Any?,
        is_opened: Any?, branch_category: Any?, theme: Any?, estimated_delivery_time: Any?
) {
    val params = Bundle()
    // Each value becomes text through toString, and null stays null: true becomes "true" and 30
    // becomes "30".
    listOf(
            "moreInformation" to moreInformation, "categories" to categories, "area" to area, "id" to id,
            "title" to title, "restaurant_category_id" to restaurant_category_id, "link" to link,
            "review" to review, "is_open_now" to is_open_now, "is_push_deliver" to is_push_deliver,
            "tags" to tags, "food_rating" to food_rating, "speed_rating" to speed_rating, "logo" to logo,
            "area_delivery" to area_delivery, "delivery_time" to delivery_time,
            "delivery_time_after_accepted" to delivery_time_after_accepted, "busy" to busy,
            "service_rating" to service_rating, "online" to online, "minimun_order" to minimun_order,
            "favorite" to favorite, "is_opened" to is_opened, "branch_category" to branch_category,
            "theme" to theme, "estimated_delivery_time" to estimated_delivery_time
    ).forEach { (key, value) -> params.putString(key, value?.toString()) }
    // A custom event name, sent without a value to sum.
    AppEventsLogger.newLogger(activity).logEvent("Restaurants", params)
}
