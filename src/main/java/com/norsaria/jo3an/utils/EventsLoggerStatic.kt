/*
 * Wraps three families of event logging: Log_ names, IntercomLog names and Facebook log...Event
 * names. Each wrapper passes the Activity as receiver and returns what the target returns. No
 * wrapper calls another, so a caller that wants an event in more than one family must call each
 * form itself. Parameter types differ between the families for the same event, such as nullable
 * versus non-null text and List versus MutableList. A value that compiles for one form may not
 * compile for the other.
 */
package com.norsaria.jo3an.utils

import android.app.Activity
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.orders.model.OrderListResult

/**
 * The event helpers of EventsLogger.kt, IntercomEventsLogger.kt and FacebookEventsLogger.kt, with
 * the Activity passed as the first argument. Each one only delegates.
 */
fun Log_ProductsSearched(activity: Activity, search_term: String) = activity.Log_ProductsSearched(search_term)

/**
 * item_list_name comes before item_list_id, and both are plain Strings, so swapped arguments still
 * compile.
 */
fun Log_ProductListViewed(activity: Activity, item_list_name: String, item_list_id: String) =
        activity.Log_ProductListViewed(item_list_name, item_list_id)

/**
 * category_name precedes category_id; a swap here is also not caught by the compiler.
 */
fun Log_CategoryViewed(activity: Activity, category_name: String, category_id: String) =
        activity.Log_CategoryViewed(category_name, category_id)

/**
 * value is a Double amount, and currency travels beside it as a separate String.
 */
fun Log_ProductClicked(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.Log_ProductClicked(item_id, item_name, item_list_name, currency, value)

fun Log_ProductViewed(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.Log_ProductViewed(item_id, item_name, item_list_name, currency, value)

/**
 * quantity is a String, not a number, so a count of 2 is passed as "2".
 */
fun Log_ProductAdded(activity: Activity, item_id: String, item_name: String, item_list_name: String, quantity: String, currency: String, value: Double) =
        activity.Log_ProductAdded(item_id, item_name, item_list_name, quantity, currency, value)

/**
 * Unlike the other product events, every text field may be null here. The Intercom form of this
 * event takes them non-null, so a null must be resolved before calling that one.
 */
fun Log_ProductRemoved(activity: Activity, item_id: String?, item_name: String?, item_list_name: String?, currency: String?, value: Double) =
        activity.Log_ProductRemoved(item_id, item_name, item_list_name, currency, value)

/**
 * Lowercase prefix, unlike its siblings. It accepts a read-only List of nullable dishes and a
 * nullable list.
 */
fun log_CartViewed(activity: Activity, items: List<BasketOrderModel.Data.Cart.Dishe?>?, title: String?) =
        activity.log_CartViewed(items, title)

fun Log_PaymentInfoEntered(activity: Activity, coupon: String, currency: String, payment_type: String, value: Double) =
        activity.Log_PaymentInfoEntered(coupon, currency, payment_type, value)

/**
 * Takes the whole order model, not separate fields as the update and cancel events do.
 */
fun Log_OrderCompleted(activity: Activity, item: OrderListResult.Data.Order) =
        activity.Log_OrderCompleted(item)

/**
 * The order amounts arrive as nullable Strings rather than Doubles, and items is a single String,
 * not a list.
 */
fun Log_OrderUpdated(activity: Activity, currency: String, items: String?, transaction_id: String?, shipping: String?, value: String?) =
        activity.Log_OrderUpdated(currency, items, transaction_id, shipping, value)

/**
 * Here items is a list of order dishes, while the other fields are non-null Strings.
 */
fun Log_OrderCancelled(activity: Activity, currency: String, items: List<OrderListResult.Data.Order.Dishe?>?, transaction_id: String, shipping: String, value: String) =
        activity.Log_OrderCancelled(currency, items, transaction_id, shipping, value)

/**
 * maxDiscount is a nullable String here, but the denied form below takes a Double.
 */
fun Log_CouponApplied(activity: Activity, coupon_code: String?, coupon_id: String?, maxDiscount: String?, description: String?) =
        activity.Log_CouponApplied(coupon_code, coupon_id, maxDiscount, description)

/**
 * Every argument is non-null, and maxDiscount is numeric.
 */
fun Log_CouponDenied(activity: Activity, coupon_code: String, maxDiscount: Double, description: String) =
        activity.Log_CouponDenied(coupon_code, maxDiscount, description)

fun Log_ProductAddedtoWishlist(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.Log_ProductAddedtoWishlist(item_id, item_name, item_list_name, currency, value)

fun Log_ProductRemovedfromWishlist(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.Log_ProductRemovedfromWishlist(item_id, item_name, item_list_name, currency, value)

/**
 * Same parameter shape as Log_ProductAdded, including the String quantity.
 */
fun Log_WishlistProductAddedtoCart(activity: Activity, item_id: String, item_name: String, item_list_name: String, quantity: String, currency: String, value: Double) =
        activity.Log_WishlistProductAddedtoCart(item_id, item_name, item_list_name, quantity, currency, value)

/**
 * order may be null.
 */
fun Log_ProductReviewed(activity: Activity, order: HomeModel.Data.RecentOrder?) =
        activity.Log_ProductReviewed(order)

/**
 * method is passed through as given, like Log_Register's.
 */
fun Log_LogIn(activity: Activity, method: String) = activity.Log_LogIn(method)

fun Log_Register(activity: Activity, method: String) = activity.Log_Register(method)

fun IntercomLogProductsSearched(activity: Activity, search_term: String) =
        activity.IntercomLogProductsSearched(search_term)

fun IntercomLogProductListViewed(activity: Activity, item_list_name: String, item_list_id: String) =
        activity.IntercomLogProductListViewed(item_list_name, item_list_id)

fun IntercomLogCategoryViewed(activity: Activity, category_name: String, category_id: String) =
        activity.IntercomLogCategoryViewed(category_name, category_id)

fun IntercomLogProductClicked(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.IntercomLogProductClicked(item_id, item_name, item_list_name, currency, value)

fun IntercomLogProductViewed(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.IntercomLogProductViewed(item_id, item_name, item_list_name, currency, value)

fun IntercomLogProductAdded(activity: Activity, item_id: String, item_name: String, item_list_name: String, quantity: String, currency: String, value: Double) =
        activity.IntercomLogProductAdded(item_id, item_name, item_list_name, quantity, currency, value)

/**
 * All fields are non-null here, in contrast to Log_ProductRemoved.
 */
fun IntercomLogProductRemoved(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.IntercomLogProductRemoved(item_id, item_name, item_list_name, currency, value)

/**
 * Requires a MutableList, so a read-only List, such as one passed to log_CartViewed, needs
 * converting first, e.g. with toMutableList().
 */
fun IntercomLogCartViewed(activity: Activity, items: MutableList<BasketOrderModel.Data.Cart.Dishe?>?, title: String?) =
        activity.IntercomLogCartViewed(items, title)

fun IntercomLogPaymentInfoEntered(activity: Activity, coupon: String, currency: String, payment_type: String, value: Double) =
        activity.IntercomLogPaymentInfoEntered(coupon, currency, payment_type, value)

fun IntercomLogOrderCompleted(activity: Activity, item: OrderListResult.Data.Order) =
        activity.IntercomLogOrderCompleted(item)

/**
 * Every field must be non-null, unlike Log_OrderUpdated where all but currency may be null.
 */
fun IntercomLogOrderUpdated(activity: Activity, currency: String, items: String, transaction_id: String, shipping: String, value: String) =
        activity.IntercomLogOrderUpdated(currency, items, transaction_id, shipping, value)

/**
 * items must be a MutableList here; the Log_ form accepts a List.
 */
fun IntercomLogOrderCancelled(activity: Activity, currency: String, items: MutableList<OrderListResult.Data.Order.Dishe?>?, transaction_id: String, shipping: String, value: String) =
        activity.IntercomLogOrderCancelled(currency, items, transaction_id, shipping, value)

fun IntercomLogCouponApplied(activity: Activity, coupon_code: String?, coupon_id: String?, maxDiscount: String?, description: String?) =
        activity.IntercomLogCouponApplied(coupon_code, coupon_id, maxDiscount, description)

/**
 * maxDiscount is a Double, matching Log_CouponDenied.
 */
fun IntercomLogCouponDenied(activity: Activity, coupon_code: String, maxDiscount: Double, description: String) =
        activity.IntercomLogCouponDenied(coupon_code, maxDiscount, description)

fun IntercomLogProductAddedtoWishlist(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.IntercomLogProductAddedtoWishlist(item_id, item_name, item_list_name, currency, value)

fun IntercomLogProductRemovedfromWishlist(activity: Activity, item_id: String, item_name: String, item_list_name: String, currency: String, value: Double) =
        activity.IntercomLogProductRemovedfromWishlist(item_id, item_name, item_list_name, currency, value)

fun IntercomLogWishlistProductAddedtoCart(activity: Activity, item_id: String, item_name: String, item_list_name: String, quantity: String, currency: String, value: Double) =
        activity.IntercomLogWishlistProductAddedtoCart(item_id, item_name, item_list_name, quantity, currency, value)

fun IntercomLogProductReviewed(activity: Activity, order: HomeModel.Data.RecentOrder?) =
        activity.IntercomLogProductReviewed(order)

fun IntercomLogLogIn(activity: Activity, method: String) = activity.IntercomLogLogIn(method)

fun IntercomLogRegister(activity: Activity, method: String) = activity.IntercomLogRegister(method)

/**
 * contentType is the first text argument here, while the cart and wishlist forms below take
 * contentData first. All are Strings, so a swapped order still compiles.
 */
fun logViewContentEvent(activity: Activity, contentType: String, contentData: String, contentId: String?, currency: String, price: Double) =
        activity.logViewContentEvent(contentType, contentData, contentId, currency, price)

/**
 * contentId may be null; the other text arguments may not.
 */
fun logAddToCartEvent(activity: Activity, contentData: String, contentId: String?, contentType: String, currency: String, price: Double) =
        activity.logAddToCartEvent(contentData, contentId, contentType, currency, price)

fun logAddToWishlistEvent(activity: Activity, contentData: String, contentId: String?, contentType: String, currency: String, price: Double) =
        activity.logAddToWishlistEvent(contentData, contentId, contentType, currency, price)
