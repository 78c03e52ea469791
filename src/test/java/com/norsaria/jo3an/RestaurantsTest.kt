package com.norsaria.jo3an

import android.content.Intent
import android.view.View
import com.like.LikeButton
import com.orhanobut.hawk.Hawk
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.RestaurantsFragment
import com.norsaria.jo3an.main.restaurants.RestaurantsTakeawayFragment
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.main.suggest.SuggestRestaurantFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RestaurantsTest {
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    /** The view of the newest open fragment of that class (tabs nest them), and the texts shown in it. */
    private fun page(cls: Class<out Fragment>): Pair<View, List<String>> {
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        val view = all((phone.activity as MainActivity).supportFragmentManager).last { cls.isInstance(it) && it.view != null }.view!!
        fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList() else if (v is TextView) listOf(v.text.toString())
            else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
        return view to texts(view)
    }

    private fun burgerCorner(signedIn: Boolean = false): Phone {
        if (signedIn) phone.signIn().tap("imageHome") else phone.start()
        return phone.tapText("Burger").tapText("Burger Corner")
    }

    @Test
    fun foodTypeTileOpensBothTabsAndBackReturnsHome() {
        phone.start().tapText("Burger")
        assertTrue(phone.texts().containsAll(listOf("Delivery", "Pick up from the restaurant")))
        phone.tap("back")
        assertTrue("Food types" in phone.texts())
    }

    @Test
    fun deliveryListKeepsTheCategoryAndTakeawayListsEveryPickupPlace() {
        phone.start().tapText("Burger")
        val delivery = page(RestaurantsFragment::class.java).second
        assertTrue(delivery.toString(), "Burger Corner" in delivery && "Pide House" !in delivery && "Capital Kebab" !in delivery)
        val takeaway = page(RestaurantsTakeawayFragment::class.java).second
        assertTrue(takeaway.toString(), takeaway.containsAll(listOf("Burger Corner", "Capital Kebab")) && "Pide House" !in takeaway)
    }

    @Test
    fun branchListNotificationOpensTheDeliveryListAlone() {
        phone.start()
        Hawk.put("Notify_type", "BRANCH_LIST")
        phone.launch(Intent(phone.app, MainActivity::class.java), null, -1)
        phone.settle()
        assertTrue(MainActivity.currentFragment is RestaurantsFragment)
        assertTrue(page(RestaurantsFragment::class.java).second.containsAll(listOf("Burger Corner", "Pide House")))
    }

    @Test
    fun findInAnotherAreaAsksAGuestForAnAddress() {
        phone.start().tapText("Burger")
        page(RestaurantsTakeawayFragment::class.java).first.findViewById<View>(R.id.btn_frs_find_in_other_area).performClick()
        phone.settle()
        assertTrue("(toast) Please select an address" in phone.texts())
    }

    @Test
    fun searchFiltersBothListsAndClearingRestoresThem() {
        phone.start().tapText("Burger").type("search", "Cap")
        val takeaway = page(RestaurantsTakeawayFragment::class.java).second
        assertTrue(takeaway.toString(), "Capital Kebab" in takeaway && "Burger Corner" !in takeaway)
        assertTrue("Nothing to show" in page(RestaurantsFragment::class.java).second)
        phone.type("search", "")
        assertTrue("Burger Corner" in page(RestaurantsTakeawayFragment::class.java).second)
        assertFalse("Nothing to show" in page(RestaurantsFragment::class.java).second)
    }

    @Test
    fun suggestButtonOpensTheSuggestionForm() {
        phone.start().tapText("Burger").type("search", "zzz").tap("btn_frs_suggest_rest")
        assertTrue(MainActivity.currentFragment is SuggestRestaurantFragment)
    }

    @Test
    fun bannerOpensTheBranchItPointsTo() {
        phone.start().tapText("Burger").tap("iv_fr_banner")
        assertTrue(phone.texts().toString(), "Minced Meat Pide" in page(RestaurantFragment::class.java).second)
    }

    @Test
    fun restaurantPageShowsTheMenuAndADishOpensItsOrderScreen() {
        burgerCorner()
        val texts = phone.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Burgers", "Drinks", "Classic Burger", "80 TL")))
        phone.tapText("Classic Burger")
        assertTrue(phone.activity is OrderActivity)
        assertTrue("Add to basket" in phone.texts())
    }

    @Test
    fun sectionTabScrollsTheMenuAndAnUnavailableDishStaysClosed() {
        burgerCorner().tapText("Drinks")
        assertTrue(phone.texts().toString(), phone.texts().containsAll(listOf("Cola", "Milkshake")))
        phone.tapText("Milkshake")
        assertTrue(phone.activity is MainActivity)
        assertTrue("(toast) This item is not available" in phone.texts())
    }

    @Test
    fun likeAsksAGuestToSignIn() {
        burgerCorner().tap("restaurant_like")
        phone.find("log_in")
    }

    @Test
    fun likeAndUnlikeFollowTheServersAnswer() {
        burgerCorner(signedIn = true).tap("restaurant_like")
        assertTrue((phone.find("restaurant_like") as LikeButton).isLiked)
        phone.tap("restaurant_like")
        assertFalse((phone.find("restaurant_like") as LikeButton).isLiked)
    }

    @Test
    fun shareSendsTheBranchLink() {
        burgerCorner().find("fab_fr_share_restaurant").performClick()
        val chooser = shadowOf(phone.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/share/branch?branch_id=11"))
    }

    @Test
    fun detailsShowAboutWithAMapLinkAndTheReviews() {
        burgerCorner().tap("restaurant_image")
        val texts = phone.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("About", "Comments", "Grilled burgers and cold drinks", "Caferaga, Moda Cd. 10")))
        phone.find("ll_fra_address").performClick()
        assertTrue(shadowOf(phone.app).nextStartedActivity.dataString!!.endsWith("daddr=40.9925,29.0270"))
        phone.tap("back").tap("ll_fr_comment")
        assertTrue(phone.texts().toString(), phone.texts().containsAll(listOf("Hot and fast", "Bun was cold")))
    }

    @Test
    fun aReviewPhotoOpensTheViewer() {
        burgerCorner().tap("ll_fr_comment").tap("iv_iir_image")
        phone.find("image_viewer")
    }

    @Test
    fun aBranchWithoutReviewsShowsTheEmptyText() {
        phone.start().tapText("Burger").tapText("Capital Kebab").tap("ll_fr_comment")
        phone.find("tv_fr_no_data")
    }

    @Test
    fun choosingSideDishesUpdatesThePriceAndTheChosenLine() {
        burgerCorner().tapText("Classic Burger")
        val before = (phone.find("meals_details_price") as TextView).text.toString()
        phone.tapText("Extras").tapText("Cheese")
        assertTrue((phone.find("choose") as TextView).text.contains("Cheese"))
        assertFalse(before == (phone.find("meals_details_price") as TextView).text.toString())
    }
}
