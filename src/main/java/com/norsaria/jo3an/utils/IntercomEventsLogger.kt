/*
 * Analytics helpers, written as extensions on Activity, that send shop, cart, coupon, order and
 * account events to Intercom. Each function copies its arguments into a fresh attribute map under
 * fixed upper-case keys and passes that map to Intercom.client().logEvent with a fixed event name.
 * The cart-view helper is the only one that sends a variable number of events. No helper depends
 * on another having run first. Nullable inputs are passed through Kotlin's toString, so a missing
 * value arrives as the text "null" rather than being dropped.
 */
package com.norsaria.jo3an.utils

import android.app.Activity
import com.google.firebase.analytics.FirebaseAnalytics
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.orders.model.OrderListResult
import io.intercom.android.sdk.Intercom

/**
 * Sends a single SEARCH event whose only attribute is the raw search term.
 */
fun Activity.IntercomLogProductsSearched(search_term: String){
    val attr= mutableMapOf<String,String>()
    attr["SEARCH_TERM"]=search_term
    Intercom.client().logEvent("SEARCH",attr)

}

fun Activity.IntercomLogProductListViewed(item_list_name :String,item_list_id:String){
    val attr= mutableMapOf<String,String>()
    attr["ITEM_LIST_ID"]=item_list_id
    attr["ITEM_LIST_NAME"]=item_list_name
    Intercom.client().logEvent("VIEW_ITEM_LIST",attr)
}
/**
 * Uses the same ITEM_LIST_ID and ITEM_LIST_NAME keys as the list-view helper above, so only the
 * event name VIEW_CATEGORY tells the two apart.
 */
fun Activity.IntercomLogCategoryViewed(category_name :String,category_id:String){
    val attr= mutableMapOf<String,String>()
    attr["ITEM_LIST_ID"]=category_id
    attr["ITEM_LIST_NAME"]=category_name
    Intercom.client().logEvent("VIEW_CATEGORY",attr)
}
fun Activity.IntercomLogPromotionViewed(promotion_id :String , promotion_name:String , creative_name:String , creative_slot:String , location_id:String){
    val attr= mutableMapOf<String,String>()
    attr["PROMOTION_ID"]=promotion_id
    attr["PROMOTION_NAME"]=promotion_name
    attr["CREATIVE_NAME"]=creative_name
    attr["CREATIVE_SLOT"]=creative_slot
    attr["LOCATION_ID"]=location_id
    Intercom.client().logEvent("VIEW_PROMOTION",attr)
}
/**
 * Takes the same five attributes as the promotion-view helper, but records a click under
 * SELECT_PROMOTION.
 */
fun Activity.IntercomLogPromotionClicked(promotion_id :String , promotion_name:String , creative_name:String , creative_slot:String,location_id:String){
    val attr= mutableMapOf<String,String>()
    attr["PROMOTION_ID"]=promotion_id
    attr["PROMOTION_NAME"]=promotion_name
    attr["CREATIVE_NAME"]=creative_name
    attr["CREATIVE_SLOT"]=creative_slot
    attr["LOCATION_ID"]=location_id
    Intercom.client().logEvent("SELECT_PROMOTION",attr)
}
fun Activity.IntercomLogProductClicked(item_id :String , item_name:String , item_list_name:String,currency:String , value:Double){
    // The map is typed String to Any, so PRICE keeps its Double type here, while the String maps
    // elsewhere send prices as text.
    val attr= mutableMapOf<String,Any>()
    attr["ITEM_ID"]=item_id
    attr["ITEM_NAME"]=item_name
    attr["ITEM_LIST_NAME"]=item_list_name
    attr["CURRENCY"]=currency
    attr["PRICE"]=value
    Intercom.client().logEvent("SELECT_ITEM",attr)
}
fun Activity.IntercomLogProductViewed(item_id :String , item_name:String , item_list_name:String,currency:String , value:Double){
    val attr= mutableMapOf<String,Any>()
    attr["ITEM_ID"]=item_id
    attr["ITEM_NAME"]=item_name
    attr["ITEM_LIST_NAME"]=item_list_name
    attr["CURRENCY"]=currency
    attr["PRICE"]=value
    Intercom.client().logEvent("VIEW_ITEM",attr)
}
/**
 * QUANTITY is passed in as a String and sent unchanged, while PRICE stays a Double.
 */
fun Activity.IntercomLogProductAdded(item_id :String , item_name:String , item_list_name:String,quantity:String,currency:String , value:Double){
    val attr= mutableMapOf<String,Any>()
    attr["ITEM_ID"]=item_id
    attr["ITEM_NAME"]=item_name
    attr["ITEM_LIST_NAME"]=item_list_name
    attr["QUANTITY"]=quantity
    attr["CURRENCY"]=currency
    attr["PRICE"]=value
    Intercom.client().logEvent("ADD_TO_CART",attr)
}
fun Activity.IntercomLogProductRemoved(item_id :String , item_name:String , item_list_name:String,currency:String , value:Double){
    val attr= mutableMapOf<String,Any>()
    attr["ITEM_ID"]=item_id
    attr["ITEM_NAME"]=item_name
    attr["ITEM_LIST_NAME"]=item_list_name
    attr["CURRENCY"]=currency
    attr["PRICE"]=value
    Intercom.client().logEvent("REMOVE_FROM_CART",attr)
}
/**
 * Sends one event per element, so three dishes give three VIEW_CART events sharing the same
 * ITEM_LIST_NAME; a null or empty list sends nothing.
 */
fun Activity.IntercomLogCartViewed(items: MutableList<BasketOrderModel.Data.Cart.Dishe?>?, title:String?){
    // Stores a FirebaseAnalytics instance obtained from this Activity; the Intercom events below
    // do not read it.
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    // one VIEW_CART event per cart dish
    items?.forEach{
        val attr= mutableMapOf<String,String>()
        // A null list element still produces an event, with every per-dish attribute set to the
        // text "null".
        attr["ITEM_ID"]= it?.cart_dish_id.toString()
        attr["ITEM_NAME"]=it?.title.toString()
        attr["PRICE"]=it?.item_total.toString()
        // A null title is sent as the text "null" on every dish event.
        attr["ITEM_LIST_NAME"]=title.toString()
        attr["QUANTITY"]=it?.quantity.toString()
        Intercom.client().logEvent("VIEW_CART",attr)
    }
}

fun Activity.IntercomLogPaymentInfoEntered(coupon:String, currency :String, payment_type :String ,value :Double){
    val attr= mutableMapOf<String,Any>()
    attr["COUPON"]=coupon
    attr["CURRENCY"]=currency
    attr["PAYMENT_TYPE"]=payment_type
    attr["PRICE"]=value
    Intercom.client().logEvent("ADD_PAYMENT_INFO",attr)
}
/**
 * Builds a PURCHASE event from a finished order; each nullable field is turned into text, so a
 * missing branch gives ITEM_LIST_ID "null".
 */
fun Activity.IntercomLogOrderCompleted(item: OrderListResult.Data.Order){
    val attr= mutableMapOf<String,String>()
    attr["ORDER_ID"] = item.id.toString()
    attr["DISCOUNT"] = item.discount.toString()
    attr["COUPON"] = item.discount_method_amount.toString()
    attr["ITEM_LIST_ID"] = item.branch?.branch_id.toString()
    // Joins the dish ids with " - ", e.g. ids 4 and 7 give "4 - 7"; a null dish gives "null"
    // inside the string, and a null dish list gives "null" overall.
    attr["ITEMS"] = item.dishes?.map { it?.dish?.id }?.joinToString(" - ").toString()
    attr["PRICE"] = item.price.toString()
    // Currency is always "TRY" here, whatever the order holds.
    attr["CURRENCY"] = "TRY"
    Intercom.client().logEvent("PURCHASE",attr)

}
fun Activity.IntercomLogOrderUpdated(currency :String,items: String,transaction_id :String,shipping :String, value :String){
    val attr= mutableMapOf<String,String>()
    attr["CURRENCY"]=currency
    // The items argument is sent under ITEM_LIST_ID as given, with no joining or formatting.
    attr["ITEM_LIST_ID"]=items
    attr["TRANSACTION_ID"]=transaction_id
    attr["SHIPPING"]=shipping
    attr["PRICE"]=value
    Intercom.client().logEvent("UPDATE_ORDER",attr)
}
/**
 * Takes the order's dish list rather than a prepared string and joins the ids itself before
 * sending.
 */
fun Activity.IntercomLogOrderCancelled(currency :String,items:  MutableList<OrderListResult.Data.Order.Dishe?>?,transaction_id :String,shipping :String, value :String){
    val attr= mutableMapOf<String,String>()
    attr["CURRENCY"]=currency
    attr["TRANSACTION_ID"]=transaction_id
    attr["SHIPPING"]=shipping
    attr["PRICE"]=value
    // Same joining as the purchase helper: ids 2, 5 and 9 become "2 - 5 - 9", and a null list
    // becomes "null".
    attr["ITEMS"]=items?.map { it?.dish?.id }?.joinToString(" - ").toString()

    Intercom.client().logEvent("REMOVE_FROM_CART",attr)
}
/**
 * The coupon description is sent under ITEMS and the maximum discount under VALUE, a key layout
 * that the other coupon helpers follow too.
 */
fun Activity.IntercomLogCouponEntered(coupon: String, maxDiscount: String, description: String) {
    val attr= mutableMapOf<String,String>()
    attr["COUPON"]=coupon
    attr["ITEMS"]=description
    attr["VALUE"]=maxDiscount
    Intercom.client().logEvent("COUPON_ENTERED",attr)
}
/**
 * All four arguments may be null; each is sent as the text "null" in that case, so every key is
 * always present.
 */
fun Activity.IntercomLogCouponApplied(coupon_code: String?, coupon_id: String?, maxDiscount: String?, description: String?) {
    val attr= mutableMapOf<String,String>()
    attr["COUPON_ID"]=coupon_id.toString()
    attr["COUPON"]=coupon_code.toString()
    attr["ITEMS"]=description.toString()
    attr["VALUE"]=maxDiscount.toString()
    Intercom.client().logEvent("COUPON_APPLIED",attr)
}
/**
 * The Double maximum discount is sent as text, e.g. 12.5 becomes "12.5".
 */
fun Activity.IntercomLogCouponDenied(coupon_code: String, maxDiscount: Double, description: String) {
    val attr= mutableMapOf<String,String>()
    attr["COUPON"]=coupon_code
    attr["ITEMS"]=description
    attr["VALUE"]=maxDiscount.toString()
    Intercom.client().logEvent("COUPON_DENIED",attr)
}

fun Activity.IntercomLogCouponRemoved(coupon: String, maxDiscount: String, description: String) {
    val attr= mutableMapOf<String,String>()
    attr["COUPON"]=coupon
    attr["ITEMS"]=description
    attr["VALUE"]=maxDiscount.toString()
    Intercom.client().logEvent("COUPON_REMOVED",attr)
}

fun Activity.IntercomLogProductAddedtoWishlist(item_id :String , item_name:String , item_list_name:String,currency:String , value:Double){
    val attr= mutableMapOf<String,Any>()
    attr["ITEM_ID"]=item_id
    attr["ITEM_NAME"]=item_name
    attr["ITEM_LIST_NAME"]=item_list_name
    attr["CURRENCY"]=currency
    attr["PRICE"]=value
    Intercom.client().logEvent("ADD_TO_WISHLIST",attr)
}
fun Activity.IntercomLogProductRemovedfromWishlist(item_id :String , item_name:String , item_list_name:String,currency:String , value:Double){
    val attr= mutableMapOf<String,Any>()
    attr["ITEM_ID"]=item_id
    attr["ITEM_NAME"]=item_name
    attr["ITEM_LIST_NAME"]=item_list_name
    attr["CURRENCY"]=currency
    attr["PRICE"]=value
    Intercom.client().logEvent("REMOVE_FROM_WISHLIST",attr)
}
/**
 * Carries the same attributes as the add-to-cart helper, including the String QUANTITY, under the
 * event name ADD_CART_FROM_WISH_LIST.
 */
fun Activity.IntercomLogWishlistProductAddedtoCart(item_id :String , item_name:String , item_list_name:String,quantity:String,currency:String , value:Double){
    val attr= mutableMapOf<String,Any>()
    attr["ITEM_ID"]=item_id
    attr["ITEM_NAME"]=item_name
    attr["ITEM_LIST_NAME"]=item_list_name
    attr["QUANTITY"]=quantity
    attr["CURRENCY"]=currency
    attr["PRICE"]=value
    Intercom.client().logEvent("ADD_CART_FROM_WISH_LIST",attr)
}
/**
 * With a null order every attribute except CURRENCY becomes "null", and the event is still sent.
 */
fun Activity.IntercomLogProductReviewed(order: HomeModel.Data.RecentOrder?) {
    val attr= mutableMapOf<String,String>()
    // ITEM_ID holds the order's id, not a dish id; the dish ids go into ITEMS.
    attr["ITEM_ID"] = order?.id.toString()
    // Dish ids are joined with " - " in the same way as in the purchase helper.
    attr["ITEMS"] = order?.dishes?.map { it?.dish?.id }?.joinToString(" - ").toString()
    attr["ITEM_LIST_NAME"] = order?.restaurant?.title.toString()
    attr["CURRENCY"] = "TRY"
    attr["PRICE"] = order?.price.toString()
    Intercom.client().logEvent("PRODUCT_REVIEWED",attr)
}
fun Activity.IntercomLogLogIn( method :String){
    val attr= mutableMapOf<String,String>()
    // The key is lower-case "method", unlike the upper-case keys elsewhere, so anything matching
    // on it must use this exact spelling.
    attr["method"]=method
    Intercom.client().logEvent("LOGIN",attr)
}
fun Activity.IntercomLogRegister( method: String){
    val attr= mutableMapOf<String,String>()
    attr["method"]=method
    Intercom.client().logEvent("SIGN_UP",attr)
}
