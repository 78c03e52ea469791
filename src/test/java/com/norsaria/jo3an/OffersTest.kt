/*
 * Tests the offers and coupons side of the app through a Phone under Robolectric. The covered
 * flows are the guest gate on the offers tab, offer details opening a branch, redeeming and typing
 * coupon codes, coupon details with copying, coupon links opened from outside, and coupons refused
 * at the cart. Most setup goes through the offers tab after signing in. The cart-side test instead
 * shapes the backend through ApiService while the screen is open. codes() reads the coupons
 * adapter's data directly, because rows below the fold are never laid out and so never appear in
 * texts().
 */
package com.norsaria.jo3an

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.coupons.CouponsFragment
import com.norsaria.jo3an.main.coupons.OfferDetailFragment
import com.norsaria.jo3an.main.coupons.adapter.CouponsAdapter
import com.norsaria.jo3an.main.coupons.OffersFragment
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class OffersTest {
    /**
     * A fresh Phone, and so a fresh backend, for each test; stop() tears both down.
     */
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    /** Signs in from the Account tab. */
    private fun signIn(): Phone {
        return phone.signIn()
    }

    /**
     * imageBasket is the bottom-bar entry that opens the offers tab.
     */
    private fun offers() = signIn().tap("imageBasket")

    /** The codes the coupons list holds (rows below the fold are not laid out). */
    private fun codes(): List<String?> {
        // Walks nested child fragment managers too, since CouponsFragment sits inside another
        // fragment.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // The last match is the most recently added CouponsFragment; view!! fails if its view has
        // not been created.
        val list = all((phone.activity as MainActivity).supportFragmentManager).last { it is CouponsFragment }.view!!
        // The adapter's data holds every loaded coupon, not only the rows on screen.
        return (list.findViewById<RecyclerView>(R.id.recycler).adapter as CouponsAdapter).data!!.map { it.coupon_code }
    }

    @Test
    fun offersTabAsksAGuestToSignIn() {
        phone.start().tap("imageBasket")
        // find throws when log_in is not visible, so this line is itself a check.
        phone.find("log_in")
        assertFalse(MainActivity.currentFragment is OffersFragment)
    }

    @Test
    fun offersTabListsTheOffersOfTheUsersArea() {
        val texts = offers().texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Offers", "Coupons", "Burger week", "Kunefe 15% off", "Burger coupon")))
    }

    @Test
    fun offerDetailShowsTheOfferAndItsButtonOpensTheBranch() {
        offers().tapText("Burger week")
        assertTrue(phone.texts().containsAll(listOf("Burger week", "2026-12-01", "2030-12-31")))
        // button2 on an offer detail opens the branch's restaurant page, where its dishes are
        // listed.
        phone.tap("button2")
        assertTrue(MainActivity.currentFragment is RestaurantFragment)
        assertTrue("Classic Burger" in phone.texts())
    }

    @Test
    fun couponOfferRedeemsItsCodeOnlyFromTheButton() {
        offers().tapText("Burger coupon")
        // Tapping the offer only opens its details; the code is not redeemed yet.
        assertTrue(MainActivity.currentFragment is OfferDetailFragment && "Burger coupon" in phone.texts())
        phone.tap("button2")
        assertTrue(phone.texts().toString(), phone.dialog != null)
        // The code joins the list only after the dialog is confirmed.
        phone.tap("confirm")
        assertTrue(codes().toString(), "BURGER20" in codes())
    }

    @Test
    fun myCouponsListsTheUsersCoupons() {
        val texts = offers().tapText("Coupons").texts()
        // BURGER20 belongs to an offer and is not owned until redeemed.
        assertTrue(texts.toString(), texts.containsAll(listOf("WELCOME10", "BIG50")) && "BURGER20" !in texts)
    }

    @Test
    fun addingACodeWarnsOnEmptyWrongAndRepeatedCodes() {
        offers().tapText("Coupons").tap("add_coupon")
        assertTrue("(toast) Please enter the coupon code" in phone.texts())
        phone.type("code", "NOPE").tap("add_coupon")
        assertTrue("(toast) This coupon is invalid or no longer available" in phone.texts())
        // The lower-case entry is accepted and listed as BURGER20, and a second entry of it is
        // refused.
        phone.type("code", "burger20").tap("add_coupon")
        val texts = phone.texts()
        assertTrue(texts.toString(), "(toast) The coupon was added successfully" in texts && "BURGER20" in codes())
        phone.type("code", "BURGER20").tap("add_coupon")
        assertTrue("(toast) You already have this coupon" in phone.texts())
    }

    @Test
    fun couponDetailsShowEachValueInItsPlaceAndCopyTheCode() {
        offers().tapText("Coupons").tapText("BIG50")
        // Reads each detail view by id, in order, so the comparison checks which view holds which
        // value.
        val shown = listOf("code", "discount", "max_allowed_discount", "valid_from", "valid_to").map { (phone.find(it) as TextView).text.toString() }
        assertEquals(listOf("BIG50", "50 TL", "50 TL", "300 TL", "2030-12-31"), shown)
        phone.tap("copyImageView")
        assertTrue("(toast) Code copied" in phone.texts())
        // The copy must put the code itself on the system clipboard, not just show the toast.
        assertEquals("BIG50", phone.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun aCouponLinkIsRedeemedAtOnceAndConfirmedAndARepeatedOneWarns() {
        signIn()
        val link = Intent(phone.app, MainActivity::class.java).setData(Uri.parse("https://example.com/share/coupon?coupon_code=BURGER20"))
        // CLEAR_TASK makes launch close every open activity first; null parent and -1 mean no
        // result is returned.
        phone.launch(Intent(link).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK), null, -1)
        phone.settle()
        assertTrue(phone.texts().toString(), phone.dialog != null && "The coupon was added successfully" in phone.texts())
        phone.tap("confirm")
        assertTrue(codes().toString(), "BURGER20" in codes())
        phone.launch(Intent(link).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK), null, -1)
        // The same link again must only warn with a toast, with no dialog shown.
        val texts = phone.settle().texts()
        assertTrue(texts.toString(), "(toast) You already have this coupon" in texts && phone.dialog == null)
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun aCouponTheCartNoLongerSuitsIsRefusedWithItsWarningAndNotLoggedAsApplied() {
        signIn()
        val api = ApiService.create()
        // Backend setup through the API: an address, BURGER20 redeemed, and three of dish 1002
        // from branch 11.
        api.addressesCreate(AddressModel(title = "Home", type = "HOME", latitude = "40.9903", longitude = "29.0290")).blockingFirst()
        api.getNewCoupons("BURGER20").blockingFirst()
        // The cart line's id is kept so its quantity can be changed later, while the screen is
        // open.
        val line = api.addToCart(OrderCartResult(dish_id = "1002", quantity = 3, branch_id = "11")).blockingFirst().data?.cart_dish?.id!!
        phone.tap("imageCart").tap("exclamation").tapText("50 TL off big orders")
        // The cart drops below BIG50's 300 TL minimum while its details are open.
        api.changeQuantity("2", line).blockingFirst()
        phone.tap("addToBasket3")
        assertTrue("(toast) You have not reached the minimum order amount" in phone.texts())
        // A refused coupon must leave no coupon_applied event for BIG50.
        assertFalse(FirebaseAnalytics.getInstance(phone.app).loggedEvents.any { it.first == "coupon_applied" && it.second?.getString("coupon") == "BIG50" })
        phone.tapText("20% at Burger Corner")
        // Another shop's dish replaces the cart: BURGER20 is for Burger Corner only.
        api.deleteCart("all", null).blockingFirst()
        api.addToCart(OrderCartResult(dish_id = "1101", branch_id = "12")).blockingFirst()
        phone.tap("addToBasket3")
        assertTrue("(toast) This coupon is invalid or has expired" in phone.texts())
        // After the refusal, the offers screen stays current.
        assertTrue(MainActivity.currentFragment is OffersFragment)
    }
}
