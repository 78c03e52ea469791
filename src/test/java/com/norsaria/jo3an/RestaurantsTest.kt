/*
 * Robolectric tests of the restaurant browsing screens: the food-type delivery and takeaway tabs
 * with their search, paging and other-area list, a branch page with its menu, likes, sharing,
 * details and reviews, and the review form. Each test drives a Phone and reads texts back. It
 * reads either the whole screen or, through page, the newest fragment of one class, because both
 * tab fragments exist inside MainActivity at once. burgerCorner opens one branch page as a shared
 * starting point. reviewPrompt places a takeaway order through the API, marks it delivered and
 * reopens the app, which must then show the review form.
 */
package com.norsaria.jo3an

import android.content.Intent
import android.net.Uri
import android.view.View
import com.like.LikeButton
import com.orhanobut.hawk.Hawk
import okhttp3.MultipartBody
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.RestaurantsFragment
import com.norsaria.jo3an.main.restaurants.RestaurantsTakeawayFragment
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview.WriteReviewActivity
import com.norsaria.jo3an.main.suggest.SuggestRestaurantFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RestaurantsTest {
    /**
     * A new Phone for each test object, released in stop after each test.
     */
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    /** The view of the newest open fragment of that class (tabs nest them), and the texts shown in it. */
    private fun page(cls: Class<out Fragment>): Pair<View, List<String>> {
        // Walks the fragments depth first, each one followed by its children, so fragments nested
        // inside tabs are included. last then picks the most recently listed fragment of the class
        // that has a view, and throws if there is none.
        fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        // Casts to MainActivity, so page works only while that activity is in front.
        val view = all((phone.activity as MainActivity).supportFragmentManager).last { cls.isInstance(it) && it.view != null }.view!!
        // Hidden subtrees and non-text leaves add nothing. For example, an empty-state text is
        // found only while it is shown, which is what the search test relies on.
        fun texts(v: View): List<String> = if (v.visibility != View.VISIBLE) emptyList() else if (v is TextView) listOf(v.text.toString())
            else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()
        return view to texts(view)
    }

    private fun burgerCorner(signedIn: Boolean = false): Phone {
        // A signed-in run taps home after sign-in; a guest run just starts the app. Both then open
        // the Burger tile and the branch.
        if (signedIn) phone.signIn().tap("imageHome") else phone.start()
        return phone.tapText("Burger").tapText("Burger Corner")
    }

    /** Signs in with a delivered takeaway order of Burger Corner and opens the app again: home asks for its review. */
    private fun reviewPrompt(): String {
        val api = ApiService.create()
        phone.signIn()
        // A takeaway cart with dish 1002 at branch 11, ordered with cash.
        api.addToCart(OrderCartResult(dish_id = "1002", branch_id = "11", delivery_type = "TAKEAWAY")).blockingFirst()
        api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        val id = api.orders(BaseApi.url + "v2/orders?page=1").blockingFirst().data!!.orders!![0]!!.id!!
        // Setting DELIVERED on the backend is what makes the next start ask for a review.
        phone.backend.setOrderStatus(id, "DELIVERED")
        // Finishing and starting again reopens the app, so home checks the orders afresh.
        phone.activity!!.finish()
        phone.settle().start()
        assertTrue(phone.activity is WriteReviewActivity)
        return id
    }

    @Test
    fun foodTypeTileOpensBothTabsAndBackReturnsHome() {
        phone.start().tapText("Burger")
        // Both tabs must be present.
        assertTrue(phone.texts().containsAll(listOf("Delivery", "Pick up from the restaurant")))
        phone.tap("back")
        assertTrue("Food types" in phone.texts())
    }

    @Test
    fun deliveryListKeepsTheCategoryAndTakeawayListsEveryPickupPlace() {
        phone.start().tapText("Burger")
        val delivery = page(RestaurantsFragment::class.java).second
        // The delivery tab keeps the Burger category, so Pide House and Capital Kebab are left
        // out. The takeaway tab also shows Capital Kebab.
        assertTrue(delivery.toString(), "Burger Corner" in delivery && "Pide House" !in delivery && "Capital Kebab" !in delivery)
        val takeaway = page(RestaurantsTakeawayFragment::class.java).second
        assertTrue(takeaway.toString(), takeaway.containsAll(listOf("Burger Corner", "Capital Kebab")) && "Pide House" !in takeaway)
    }

    @Test
    fun branchListNotificationOpensTheDeliveryListAlone() {
        phone.start()
        // The stored notify type must make the launch open the delivery list on its own.
        Hawk.put("Notify_type", "BRANCH_LIST")
        phone.launch(Intent(phone.app, MainActivity::class.java), null, -1)
        phone.settle()
        assertTrue(MainActivity.currentFragment is RestaurantsFragment)
        assertTrue(page(RestaurantsFragment::class.java).second.containsAll(listOf("Burger Corner", "Pide House")))
    }

    @Test
    fun theBranchListLinkOpensTheDeliveryListAlone() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://foodshare.example/share/branchlist")).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolves which activity handles the link and targets it explicitly; the !! fails if no
        // activity does.
        phone.launch(link.setClassName(phone.app, phone.app.packageManager.resolveActivity(link, 0)!!.activityInfo.name), null, -1)
        phone.settle()
        assertTrue(MainActivity.currentFragment is RestaurantsFragment)
    }

    @Test
    fun theDeliveryListLoadsTheNextPageAtItsEnd() {
        // A second phone at other coordinates, whose area returns more than one page. It must be
        // stopped on its own, hence the finally.
        val izmir = Phone(38.4189, 27.1287)
        try {
            val list = (izmir.start().tapText("Kebab").find("rv_fr_other") as RecyclerView).adapter!!
            // The first page holds 10 rows; two scrolls to the end load the next page, bringing
            // the count to 11.
            assertEquals(10, list.itemCount)
            repeat(2) { izmir.scroll("ts_fr_scroll_view") }
            assertEquals(11, list.itemCount)
        } finally {
            izmir.stop()
        }
    }

    @Test
    fun findInAnotherAreaAsksAGuestForAnAddress() {
        phone.start().tapText("Burger")
        // The button is looked up inside the takeaway fragment's view and clicked directly.
        page(RestaurantsTakeawayFragment::class.java).first.findViewById<View>(R.id.btn_frs_find_in_other_area).performClick()
        phone.settle()
        // Toasts show up in the screen texts with a "(toast) " prefix.
        assertTrue("(toast) Please select an address" in phone.texts())
    }

    @Test
    fun theOtherAreaListShowsAClosedUnratedBranchAsClosedWithADash() {
        phone.signIn()
        // The address gives the signed-in user a location for the other-area search.
        ApiService.create().addressesCreate(AddressModel(name = "Ali", title = "Home", type = "HOME", latitude = "40.9903",
            longitude = "29.0290", city = "Istanbul", municipality = "Kadikoy", neighborhood = "Caferaga")).blockingFirst()
        phone.tap("imageHome").tap("imageAccount").tap("imageHome").tapText("Burger")
        page(RestaurantsTakeawayFragment::class.java).first.findViewById<View>(R.id.btn_frs_find_in_other_area).performClick()
        val texts = phone.settle().let { page(RestaurantsTakeawayFragment::class.java).second }
        // An unrated branch must show exactly "  - / 10", with both leading spaces, and a closed
        // one must show "Closed".
        assertTrue(texts.toString(), "Tuzla Fish" in texts && "Closed" in texts && "  - / 10" in texts)
    }

    @Test
    fun searchFiltersBothListsAndClearingRestoresThem() {
        // "Cap" matches only Capital Kebab, so the takeaway tab keeps just that one while the
        // delivery tab shows its empty text.
        phone.start().tapText("Burger").type("search", "Cap")
        val takeaway = page(RestaurantsTakeawayFragment::class.java).second
        assertTrue(takeaway.toString(), "Capital Kebab" in takeaway && "Burger Corner" !in takeaway)
        assertTrue("Nothing to show" in page(RestaurantsFragment::class.java).second)
        // An empty query must bring both lists back.
        phone.type("search", "")
        assertTrue("Burger Corner" in page(RestaurantsTakeawayFragment::class.java).second)
        assertFalse("Nothing to show" in page(RestaurantsFragment::class.java).second)
    }

    @Test
    fun suggestButtonOpensTheSuggestionForm() {
        // "zzz" matches nothing; the suggest button is tapped on that empty result.
        phone.start().tapText("Burger").type("search", "zzz").tap("btn_frs_suggest_rest")
        assertTrue(MainActivity.currentFragment is SuggestRestaurantFragment)
    }

    @Test
    fun bannerOpensTheBranchItPointsTo() {
        phone.start().tapText("Burger").tap("iv_fr_banner")
        // The Burger banner must lead to a branch whose menu has Minced Meat Pide.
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
        // An unavailable dish must not open OrderActivity; instead the user stays on MainActivity
        // and sees a toast.
        phone.tapText("Milkshake")
        assertTrue(phone.activity is MainActivity)
        assertTrue("(toast) This item is not available" in phone.texts())
    }

    @Test
    fun likeAsksAGuestToSignIn() {
        burgerCorner().tap("restaurant_like")
        // find fails when the view is missing, so finding the sign-in button is the check itself.
        phone.find("log_in")
    }

    @Test
    fun likeAndUnlikeFollowTheServersAnswer() {
        burgerCorner(signedIn = true).tap("restaurant_like")
        // The like state must follow the server's answer both ways.
        assertTrue((phone.find("restaurant_like") as LikeButton).isLiked)
        phone.tap("restaurant_like")
        assertFalse((phone.find("restaurant_like") as LikeButton).isLiked)
    }

    @Test
    fun shareSendsTheBranchLink() {
        burgerCorner().find("fab_fr_share_restaurant").performClick()
        // nextStartedActivity returns the intent the shadow application recorded, here the share
        // chooser.
        val chooser = shadowOf(phone.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must end with the link for branch 11.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/share/branch?branch_id=11"))
    }

    @Test
    fun detailsShowAboutWithAMapLinkAndTheReviews() {
        burgerCorner().tap("restaurant_image")
        val texts = phone.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("About", "Comments", "Grilled burgers and cold drinks", "Caferaga, Moda Cd. 10")))
        phone.find("ll_fra_address").performClick()
        // The address opens a directions intent whose destination is the branch's latitude and
        // longitude.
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

    @Test
    fun aReviewSendsUpToFivePhotosLessTheRemovedOnesAndHomeReloads() {
        reviewPrompt()
        // Goes back from the prompt to home and opens the form again from its rating card.
        phone.back().tap("ratingBackground")
        // Six picks against a limit of five.
        repeat(6) { phone.tap("image_picker_multi") }
        val picked = (phone.activity as WriteReviewActivity).image.map { File(it).name }
        assertEquals(5, picked.size)
        val list = phone.find("image_service_view") as RecyclerView
        // Rows shift after each delete. With picks a, b, c, d, e, deleting row 1 removes b, giving
        // a, c, d, e; row 3 is then e, giving a, c, d, which matches picks 0, 2 and 3.
        for (row in listOf(1, 3)) phone.tap(list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.delete_image))
        // Sets the same value, 8, on each of the three scales.
        for (scale in listOf("speed", "service", "taste")) phone.tap("bu_fwr_${scale}_8")
        phone.tap("submit")
        val review = ApiService.create().getBranchReviews(BaseApi.url + "restaurants/get_branch_reviews?branch_id=11&page=1").blockingFirst()
        // The first review of branch 11 must hold exactly the three remaining photos, in order.
        assertEquals(listOf(picked[0], picked[2], picked[3]), review.data!!.reviews!![0].images!!.map { it.image })
        assertTrue(phone.activity is MainActivity)
        // After submitting, home must no longer show the rating card.
        assertTrue(phone.texts().toString(), runCatching { phone.find("ratingBackground") }.isFailure)
    }

    @Test
    fun aReviewNeedsAllThreeScalesAndShowsTheServersRefusals() {
        val id = reviewPrompt()
        // With only one scale set, submit must be refused locally.
        phone.tap("bu_fwr_speed_3").tap("submit")
        assertTrue("(toast) Please select a rating for each item" in phone.texts())
        phone.tap("bu_fwr_service_5").tap("bu_fwr_taste_7")
        // With the order no longer delivered, the server refuses and the form shows its permission
        // toast.
        phone.backend.setOrderStatus(id, "CANCELED")
        phone.tap("submit")
        assertTrue("(toast) You do not have permission to do this" in phone.texts())
        phone.backend.setOrderStatus(id, "DELIVERED")
        // Posts a review for the same order directly, so the form's next submit is refused by the
        // server and the form stays open.
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("order_id", id)
        for (k in listOf("rating", "food_rating", "service_rating", "speed_rating")) form.addFormDataPart(k, "9")
        ApiService.create().writeReview(form.build()).blockingFirst()
        phone.tap("submit")
        assertTrue("(toast) Please check the information you entered" in phone.texts())
        assertTrue(phone.activity is WriteReviewActivity)
    }
}
