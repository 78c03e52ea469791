// Stand-in for Facebook App Events (com.facebook.appevents): it would report to Facebook's servers.
package com.facebook.appevents

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import java.math.BigDecimal
import java.util.Currency

/** An event as it was logged. */
data class LoggedEvent(val name: String, val valueToSum: Double?, val parameters: Bundle?)

/** Keeps the events it is given in memory, where they can be read back. */
class AppEventsLogger private constructor() {
    fun logEvent(eventName: String, parameters: Bundle?) = log(eventName, null, parameters)

    fun logEvent(eventName: String, valueToSum: Double, parameters: Bundle?) = log(eventName, valueToSum, parameters)

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle? = null) {
        val params = Bundle(parameters ?: Bundle()).apply {
            putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.currencyCode)
        }
        log(AppEventsConstants.EVENT_NAME_PURCHASED, purchaseAmount.toDouble(), params)
    }

    private fun log(name: String, valueToSum: Double?, parameters: Bundle?) {
        loggedEvents.add(LoggedEvent(name, valueToSum, parameters?.let { Bundle(it) }))
    }

    companion object {
        /**
         * newLogger ignores its context, and every logger adds to this one list, which is kept in
         * memory. The Facebook SDK instead sends logged events to its servers.
         */
        val loggedEvents = mutableListOf<LoggedEvent>()
        var activatedApp: Application? = null
            private set

        @JvmStatic
        fun activateApp(application: Application) {
            FacebookSdk.sdkInitialize(application)
            activatedApp = application
        }

        @JvmStatic
        fun newLogger(context: Context) = AppEventsLogger()
    }
}

object AppEventsConstants {
    const val EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart"
    const val EVENT_NAME_ADDED_TO_WISHLIST = "fb_mobile_add_to_wishlist"
    const val EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration"
    const val EVENT_NAME_INITIATED_CHECKOUT = "fb_mobile_initiated_checkout"
    const val EVENT_NAME_PURCHASED = "fb_mobile_purchase"
    const val EVENT_NAME_VIEWED_CONTENT = "fb_mobile_content_view"
    const val EVENT_PARAM_CONTENT = "fb_content"
    const val EVENT_PARAM_CONTENT_ID = "fb_content_id"
    const val EVENT_PARAM_CONTENT_TYPE = "fb_content_type"
    const val EVENT_PARAM_CURRENCY = "fb_currency"
    const val EVENT_PARAM_NUM_ITEMS = "fb_num_items"
    const val EVENT_PARAM_PAYMENT_INFO_AVAILABLE = "fb_payment_info_available"
    const val EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method"
    const val EVENT_PARAM_VALUE_NO = "0"
    const val EVENT_PARAM_VALUE_YES = "1"
}
