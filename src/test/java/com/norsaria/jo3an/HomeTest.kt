/*
 * Tests the home screen and MainActivity's routing. It covers each home list's target, market
 * mode, the search, map and markets shortcuts, the cart offers badge, the list for a user without
 * an address, the review prompt for a delivered order, sign-out on an auth error, the bottom bar,
 * back handling, stored pushes, app links, the push token and the update listener. current reads
 * MainActivity.currentFragment, so a tap's result can be checked as either a fragment or an
 * activity. App.market is reset after each test, because the next test would otherwise start in
 * market mode.
 */
package com.norsaria.jo3an

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.account.AccountActivity
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.basket.BasketFragment
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.home.popular.KitchensAdapter
import com.norsaria.jo3an.main.home.search.SearchFragment
import com.norsaria.jo3an.main.map.MapRestaurantFragment
import com.norsaria.jo3an.main.markets.AllMarketsFragment
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.profile.MyAccountFragment
import com.norsaria.jo3an.main.restaurants.AllRestaurantsFragment
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.getUser
import com.orhanobut.hawk.Hawk
import com.zoho.livechat.android.ui.ChatActivity
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview.WriteReviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val phone = Phone()

    @After
    fun stop() {
        App.market = false
        phone.stop()
    }

    private val current get() = MainActivity.currentFragment

    /** Signs in, then opens the app again, as MainActivity reads the user when it is created. */
    private fun signIn(): Phone {
        phone.signIn().activity!!.finish()
        // Settling lets the finish complete before the new start creates MainActivity with the
        // stored user.
        return phone.settle().start()
    }

    /** Taps the first row of a home list (or the view in it) and checks what opened, then comes back. */
    private fun tapFirst(list: String, opens: Class<*>, view: String? = null) {
        // getChildAt(0) is the first laid-out row of the list.
        val row = (phone.find(list) as RecyclerView).getChildAt(0)
        // A view name is turned into an id in the app package and looked up in the row. If there
        // is no name, or no view matches it, the row itself is tapped.
        phone.tap(view?.let { row.findViewById(phone.app.resources.getIdentifier(it, "id", phone.app.packageName)) } ?: row)
        assertTrue("$list opened $current / ${phone.activity}", opens.isInstance(current) || opens.isInstance(phone.activity))
        // OrderActivity is closed by finishing it. Fragment targets are left with back, which
        // returns to home.
        if (phone.activity is OrderActivity) phone.activity!!.finish() else phone.back()
        phone.settle()
    }

    @Test
    fun eachHomeSectionOpensWhatItShows() {
        phone.start()
        // A row bound again for another place shows the new badge only for a new one.
        val nearby = phone.find("rv_fh_nearby") as RecyclerView
        val kitchens = nearby.adapter as KitchensAdapter
        val row = nearby.getChildViewHolder(nearby.getChildAt(0)) as KitchensAdapter.KitchensViewHolder
        // Reads the adapter's private data list by reflection. Both a new and an old place must be
        // present for the check below to mean anything.
        val isNew = ReflectionHelpers.getField<List<HomeModel.Data.NearbyRestaurant?>>(kitchens, "data").map { it?.is_new == true }
        assertTrue("$isNew", true in isNew && false in isNew)
        // Binds one holder in index order and then backwards, for example 0,1,2,2,1,0 for three
        // places. Every bind must set the badge to match its own place, whatever the previous bind
        // showed.
        for (i in isNew.indices + isNew.indices.reversed()) {
            kitchens.onBindViewHolder(row, i)
            assertEquals("row $i", isNew[i], row.new.visibility == View.VISIBLE)
        }
        phone.tap("iv_auto_image_slider")
        assertTrue(current is RestaurantFragment)
        phone.back()
        tapFirst("rv_fh_offers", OrderActivity::class.java)
        tapFirst("rv_fh_food_types", AllRestaurantsFragment::class.java, "details")
        tapFirst("rv_fh_nearby", RestaurantFragment::class.java, "container")
    }

    @Test
    fun marketModeFillsHomeWithMarketsWhoseCardsOpenTheMarket() {
        // Tapping Markets and coming back leaves market mode on, so home lists market goods.
        phone.start().tapText("Markets").back()
        assertTrue(phone.texts().toString(), "Dark Chocolate" in phone.texts())
        tapFirst("rv_fh_nearby", MarketRankingsFragment::class.java, "container")
    }

    @Test
    fun searchMapAndMarketsAreReachedFromHome() {
        phone.start().tap("tv_fh_search")
        assertTrue(current is SearchFragment)
        phone.back().tap("tv_fh_map")
        assertTrue(current is MapRestaurantFragment)
        phone.back().tapText("Markets")
        assertTrue(current is AllMarketsFragment)
        // Opening markets stores "grocery" under the Grocery key. Tapping Restaurants turns market
        // mode off.
        assertEquals("grocery", Hawk.get<String>("Grocery"))
        phone.back().tapText("Restaurants")
        assertFalse(App.market)
    }

    @Test
    fun theCartTabRefreshesTheOffersBadgeFromTheNavCall() {
        signIn().tap("imageCart")
        assertTrue(current is BasketFragment)
        // The badge must be a positive whole number without a leading zero, such as "3" or "12"
        // but not "0" or "".
        assertTrue(phone.texts().toString(), (phone.find("navOffer") as TextView).text.matches(Regex("[1-9][0-9]*")))
    }

    @Test
    fun aUserWithoutAnAddressGetsTheBranchesNearTheStoredLocationAndTheCartBarAtStart() {
        phone.signIn()
        // The user has no address, only a takeaway cart line. After a restart home lists the
        // branches near the stored location and shows the cart bar.
        ApiService.create().addToCart(OrderCartResult(dish_id = "1002", branch_id = "11", delivery_type = "TAKEAWAY")).blockingFirst()
        phone.activity!!.finish()
        val texts = phone.settle().start().texts()
        assertTrue(texts.toString(), "Burger Corner" in texts && "Capital Kebab" !in texts && "Cart total:" in texts)
    }

    @Test
    fun aDeliveredUnratedOrderShowsInRecentOrdersAndPromptsForAReview() {
        signIn()
        // Posts JSON with the stored token as Authorization. Reading inputStream throws on an
        // error status, so a failed post fails the test.
        fun post(path: String, body: String) = (URL(BaseApi.url + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            setRequestProperty("Authorization", Hawk.get("Token")); setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(body.toByteArray()) }; inputStream.reader().readText()
        }
        post("v2/cart/add", """{"dish_id":"1001","delivery_type":"TAKEAWAY"}""")
        // Takes the digits after "order_id": in the create response. The !! fails the test if the
        // id is missing.
        val id = Regex("\"order_id\":(\\d+)").find(post("v2/orders/create", """{"payment_method":"CASH"}"""))!!.groupValues[1]
        phone.backend.setOrderStatus(id, "DELIVERED")
        phone.activity!!.finish()
        // On the restart after delivery, the unrated order opens WriteReviewActivity, with its id
        // in the "id" extra.
        phone.settle().start()
        assertTrue(phone.activity is WriteReviewActivity)
        assertEquals(id, phone.activity!!.intent.getStringExtra("id"))
    }

    @Test
    fun anAuthErrorOnTheNavCallSignsTheUserOut() {
        signIn()
        Hawk.put("Token", "Bearer expired")
        (phone.activity as MainActivity).getNav()
        phone.settle()
        assertNull(getUser())
        assertTrue(phone.activity is AccountActivity)
    }

    @Test
    fun aGuestsBottomBarOpensEachTabOnceHighlightsItAndAsksToSignInForCartAndOffers() {
        phone.start().tap("imageAccount")
        assertTrue(current is MyAccountFragment)
        val highlighted = ContextCompat.getColor(phone.app, R.color.backgroundButtons)
        // The opened tab's label takes the backgroundButtons colour.
        assertEquals(highlighted, (phone.find("textEditYourProfile") as TextView).currentTextColor)
        val count = (phone.activity as MainActivity).supportFragmentManager.fragments.size
        phone.tap("imageAccount")
        // Tapping the open tab again adds no fragment.
        assertEquals(count, (phone.activity as MainActivity).supportFragmentManager.fragments.size)
        phone.tap("imageCart")
        // A guest tapping the cart or offers gets a sign-in dialog. imageCall opens the chat
        // activity.
        assertNotNull(phone.dialog)
        phone.back().tap("imageBasket")
        assertNotNull(phone.dialog)
        phone.back().tap("imageCall")
        assertTrue(phone.activity is ChatActivity)
    }

    @Test
    fun backClosesTheTopScreenHighlightsHomeAndLeavesTheAppFromHome() {
        phone.start().tap("imageAccount").back()
        assertTrue(phone.find("tv_fh_search").isShown)
        // Back from Account shows home again and gives the home label the highlight colour.
        assertEquals(ContextCompat.getColor(phone.app, R.color.backgroundButtons), (phone.find("textHome") as TextView).currentTextColor)
        val main = phone.activity!!
        phone.back()
        // Back on home finishes MainActivity.
        assertTrue(main.isFinishing)
    }

    @Test
    fun aStoredPushOpensItsScreenOnceAndItsKeysAreCleared() {
        Hawk.put("Notify_type", "DISH")
        Hawk.put("ENTITY_ID", "1001")
        Hawk.put("ENTITY_ID2", "11")
        phone.start()
        // The stored DISH push opens its screen with ENTITY_ID2 as BranchId, and the type and
        // branch keys are then removed.
        assertEquals("11", phone.activity!!.intent.getStringExtra("BranchId"))
        assertNull(Hawk.get<String>("Notify_type"))
        assertNull(Hawk.get<String>("ENTITY_ID2"))
    }

    @Test
    fun anAppLinkOpensItsScreen() {
        // A share link carrying branch_id opens RestaurantFragment.
        phone.launch(Intent(phone.app, MainActivity::class.java).setData(Uri.parse("https://example.com/share/branch?branch_id=12")), null, -1)
        phone.settle()
        assertTrue(current is RestaurantFragment)
    }

    @Test
    fun thePushTokenIsRegisteredThenForgottenAndTheUpdateCheckIsListening() {
        phone.start()
        assertEquals("", Hawk.get<String>("FCMTOKEN"))
        val updates = ReflectionHelpers.getField<Any>(phone.activity, "appUpdateManager")
        // appUpdateManager is read by reflection. It must hold exactly one listener after start.
        assertEquals(1, ReflectionHelpers.getField<List<*>>(updates, "listeners").size)
    }
}
