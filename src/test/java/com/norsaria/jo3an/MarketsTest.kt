/*
 * Drives the app's market mode end to end under Robolectric through a Phone and asserts on what
 * the screen shows. The covered flows are the markets hub with its delivery and pick-up lists, a
 * market's categories, chips, paging and search, likes and sharing, and the cart bar totals. hub()
 * is where nearly every test starts. Given a place, it first signs in and creates an address there
 * through the API, so the backend and the app agree on where the user is. stop() must run after
 * each test, because App.market is shared static state that would otherwise leak into the next
 * test.
 */
package com.norsaria.jo3an

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.like.LikeButton
import com.norsaria.jo3an.account.AccountActivity
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.utils.SaveUser
import com.norsaria.jo3an.utils.getUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MarketsTest {
    /**
     * Each test gets its own Phone, and so its own backend; stop() closes every open activity and
     * that backend.
     */
    private val phone = Phone()
    /**
     * Equals the Phone's default location fix, so an address here lies where Neighbourhood Market
     * and Corner Snacks deliver, as the cart tests rely on.
     */
    private val near = "40.9903" to "29.0290"

    @After
    fun stop() {
        // App.market is read through the class, so it outlives the test; it is cleared before the
        // activities close so the next test starts outside market mode.
        App.market = false
        phone.stop()
    }

    /**
     * Enters market mode from home, which opens the markets hub; given a place, first signs in with an
     * address there, kept in the app's user or only on the server.
     */
    private fun hub(at: Pair<String, String>? = null, saved: Boolean = true): Phone {
        // With no place given, the user stays a guest and the hub opens straight from the launcher
        // screen.
        if (at == null) return phone.start().tapText("Markets")
        phone.signIn()
        val home = AddressModel(title = "Home", type = "HOME", latitude = at.first, longitude = at.second)
        // Goes to the backend directly and waits on blockingFirst; address is null if the reply
        // carries no data.
        val address = ApiService.create().addressesCreate(home).blockingFirst().data?.address
        // With saved false the address exists only on the server, so the locally kept user has
        // none; the pick-up test depends on that difference.
        if (saved) SaveUser(getUser()!!.apply { this.address = address })
        // signIn leaves the phone on the Account tab, so Home is tapped before Markets.
        return phone.tap("imageHome").tapText("Markets")
    }

    /**
     * Used as the assertion message, so a failure prints everything that was on screen.
     */
    private fun texts() = phone.texts().toString()

    /** The total the market cart bar shows. */
    private fun bar() = (phone.find("tv_am_price_market") as TextView).text.toString()

    /** A view of the grid row that shows this product: its + unless told. */
    private fun row(title: String, id: Int = R.id.iv_imp_add): View = (phone.findText(title).parent as View).findViewById(id)

    /**
     * Unlike Phone.scroll, this brings a given position into layout; settle then lets rows bind
     * and any next page load.
     */
    private fun scroll(list: String, position: Int) = phone.apply { (find(list) as RecyclerView).scrollToPosition(position) }.settle()

    @Test
    fun theHubListsTheMarketsThatDeliverAndItsTakeawayTabThoseToPickUpFrom() {
        hub()
        assertTrue(texts(), listOf("Neighbourhood Market", "Delivery fee 8 TL").all { it in phone.texts() })
        phone.tapText("Pick up from the market")
        assertTrue(texts(), "Neighbourhood Market" in phone.texts())
    }

    @Test
    fun theDeliveryListHoldsEveryMarketThatDeliversHere() {
        // Position 1 is the second market card, which is not laid out until scrolled in.
        hub().also { scroll("rv_fm_market", 1) }
        assertTrue(texts(), listOf("Corner Snacks", "Delivery fee 5 TL").all { it in phone.texts() })
    }

    @Test
    fun aCategoryOfTheDeliveryListSearchesItsProductsInTheMarkets() {
        hub().tapText("Fruit and vegetables")
        // The category search spans markets, so a market without that category, such as Corner
        // Snacks, must drop out.
        assertTrue(texts(), listOf("Neighbourhood Market", "Banana").all { it in phone.texts() } && "Corner Snacks" !in phone.texts())
    }

    @Test
    fun withNoMarketNearTheAddressOneCanBeSuggested() {
        // A point far from every market leaves the delivery list empty, which is when the suggest
        // button appears.
        val seen = hub("39.9208" to "32.8541").tap("btn_fm_suggest_rest").type("rest_title", "Kizilay Market").tap("submit").texts()
        assertTrue(seen.toString(), "(toast) Your suggestion was sent, thank you" in seen)
    }

    @Test
    fun aMarketOpensOnItsCategoriesAndACategoryOnItsProducts() {
        hub().tapText("Neighbourhood Market")
        assertTrue(texts(), listOf("Fruit and vegetables", "Dairy").all { it in phone.texts() })
        phone.tapText("Fruit and vegetables")
        assertTrue(texts(), listOf("Banana", "Fruit", "Vegetables").all { it in phone.texts() })
    }

    @Test
    fun theChipsAndTabsFilterTheProductsOfAMarket() {
        hub().tapText("Neighbourhood Market").tapText("Fruit and vegetables").tapText("Vegetables")
        assertTrue(texts(), listOf("Tomato", "Cucumber").all { it in phone.texts() } && "Banana" !in phone.texts())
        phone.tapText("Fruit")
        assertTrue(texts(), "Banana" in phone.texts() && "Cucumber" !in phone.texts())
        // Tomato is also listed under Fruit but only comes into view at the third row.
        scroll("rv_fm_market_menu", 2)
        assertTrue(texts(), "Tomato" in phone.texts())
        // Dairy is another category tab, so it replaces the fruit and vegetable products entirely.
        phone.tapText("Dairy")
        assertTrue(texts(), "Milk 1 L" in phone.texts() && "Tomato" !in phone.texts())
    }

    @Test
    fun theLastChipTappedDecidesTheProductsShown() {
        hub().tapText("Neighbourhood Market").tapText("Fruit and vegetables")
        (phone.findText("Vegetables").parent as View).performClick()
        phone.tapText("Fruit")
        assertTrue(texts(), "Banana" in phone.texts())
    }

    @Test
    fun theProductGridLoadsItsNextPageAtItsEnd() {
        hub().tapText("Neighbourhood Market").tapText("Fruit and vegetables")
        // Two steps reach the grid's end; the end triggers the next page, which is the only page
        // holding Pepper.
        scroll("rv_fm_market_menu", 5)
        scroll("rv_fm_market_menu", 6)
        assertTrue(texts(), "Pepper" in phone.texts())
    }

    @Test
    fun theSearchInsideAMarketFindsOnlyItsProducts() {
        // "to" also matches Potato Chips, but that product belongs to Corner Snacks, so it must
        // not appear.
        hub().tapText("Neighbourhood Market").tapText("Dairy").tap("et_fm_search").type("et_fspm_search", "to")
        assertTrue(texts(), "Tomato" in phone.texts() && listOf("Classic Burger", "Potato Chips").none { it in phone.texts() })
    }

    @Test
    fun aSignedInUserLikesAMarketAndUnlikesIt() {
        hub(near).tapText("Neighbourhood Market").tapText("Dairy")
        // The first pass likes and the second unlikes; going back and reopening Dairy rebuilds the
        // page, so isLiked is read afresh each time.
        for (liked in listOf(true, false)) {
            phone.tap("lb_fm_like_market").back().tapText("Dairy")
            assertEquals(liked, (phone.find("lb_fm_like_market") as LikeButton).isLiked)
        }
    }

    @Test
    fun aGuestWhoLikesAMarketIsAskedToLogIn() {
        // The guest's like opens a log-in prompt instead, and log_in from it must start
        // AccountActivity.
        hub().tapText("Neighbourhood Market").tapText("Dairy").tap("lb_fm_like_market").tap("log_in")
        assertTrue("${phone.activity}", phone.activity is AccountActivity)
    }

    @Test
    fun theShareButtonSendsTheMarketsLink() {
        hub().tapText("Neighbourhood Market").tapText("Dairy").find("fab_fm_share_market").performClick()
        // performClick rather than tap: settle would take the chooser off the started-activity
        // queue, which peek leaves in place so it can be read here.
        val sent = shadowOf(phone.app).peekNextStartedActivity().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://shop.example/share/branch?branch_id=21", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun aProductIsAddedFromTheGridToTheCart() {
        hub(near).tapText("Neighbourhood Market").tapText("Fruit and vegetables").tap("iv_imp_add")
        assertTrue(texts(), bar() == "53.00 TL") // 45 TL of bananas and 8 TL delivery
    }

    @Test
    fun plusAndMinusChangeTheQuantityAndTheLastMinusRemovesTheProduct() {
        hub(near).tapText("Neighbourhood Market").tapText("Fruit and vegetables")
        val count = row("Banana", R.id.tv_imp_count) as TextView
        // Two pluses on 45 TL bananas give 2 × 45 + 8 = 98.
        phone.tap(row("Banana")).tap(row("Banana"))
        assertTrue(texts(), count.text == "2" && bar() == "98.00 TL")
        phone.tap(row("Banana", R.id.iv_imp_minus))
        assertTrue(texts(), count.text == "1" && bar() == "53.00 TL")
        phone.tap(row("Banana", R.id.iv_imp_minus))
        assertTrue(texts(), count.text == "0" && "Cart total:" !in phone.texts()) // the empty cart hides the bar
    }

    @Test
    fun anUnavailableProductOnARecycledRowDoesNotAdd() {
        hub(near).tapText("Neighbourhood Market").tapText("Dairy").tapText("Cheese")
        // White Cheese is unavailable, so its + must add nothing even on a row reused from an
        // available product; Cheddar then gives 170 + 8 = 178.
        phone.tap(row("White Cheese")).tap(row("Cheddar"))
        assertTrue(texts(), bar() == "178.00 TL") // the cheddar alone, and 8 TL delivery
    }

    @Test
    fun aMarketPageOutsideTheUsersAddressSaysItDoesNotDeliverThere() {
        // This address is saved locally and lies outside the market's area, so the notice shows
        // without adding anything.
        hub("41.0500" to "29.1000").tapText("Neighbourhood Market").tapText("Fruit and vegetables")
        assertTrue(texts(), "The market does not deliver to your area" in phone.texts())
    }

    @Test
    fun aMarketThatDoesNotDeliverToTheAddressOffersToPickTheOrderUp() {
        // With the address only on the server, adding Banana asks whether to pick up instead.
        hub("41.0500" to "29.1000", saved = false).tapText("Neighbourhood Market").tapText("Fruit and vegetables").tap(row("Banana"))
        assertTrue(texts(), "The market does not deliver to your area" in phone.texts())
        phone.tapText("Yes")
        // A pick-up order carries no delivery fee, so the bar shows the 45 TL banana alone.
        assertTrue(texts(), bar() == "45.00 TL")
    }

    @Test
    fun addingFromAnotherMarketEmptiesTheCartOnceConfirmed() {
        // Two backs return from the product grid to the hub with one banana in the cart.
        hub(near).tapText("Neighbourhood Market").tapText("Fruit and vegetables").tap(row("Banana")).back().back()
        scroll("rv_fm_market", 1).tapText("Corner Snacks").tapText("Snacks").tap(row("Potato Chips"))
        assertTrue(texts(), "Warning" in phone.texts())
        phone.tapText("Yes")
        // 40 TL of chips plus 5 TL equals 45, with the banana gone from the cart.
        assertTrue(texts(), bar() == "45.00 TL") // the chips alone, and 5 TL delivery
    }

    @Test
    fun aProductOpensItsDetailsOrItsCartLine() {
        hub(near).tapText("Neighbourhood Market").tapText("Dairy").tapText("Milk 1 L")
        // Before anything is added, the product opens its details, carrying the product id.
        assertEquals("2005", phone.activity!!.intent.getStringExtra("id"))
        // finish() only marks the activity; settle then closes it and resumes the market page.
        phone.activity!!.finish()
        // Once in the cart, the same product opens its cart line for editing, so the id extra is
        // no longer the product's.
        phone.settle().tap(row("Milk 1 L")).tapText("Milk 1 L")
        assertTrue(phone.activity!!.intent.getBooleanExtra("IsEdit", false))
        assertFalse("2005" == phone.activity!!.intent.getStringExtra("id"))
    }
}
