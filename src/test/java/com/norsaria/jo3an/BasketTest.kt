/*
 * Tests the dish screen and the basket. It covers the price with extras and quantity, the guest
 * refusal, mixing shops, takeaway when a shop does not deliver, editing a cart line, likes, the
 * minimum order and quantity limits, coupons, suggested dishes, emptying the basket and checkout.
 * dish prepares each signed-in case by creating a default address through the API and saving it on
 * the local user before opening the dish from home. Its far option then changes only the backend
 * default. price turns the price label into a number for arithmetic checks.
 */
package com.norsaria.jo3an

import android.widget.CompoundButton
import android.widget.TextView
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.utils.SaveUser
import com.norsaria.jo3an.utils.getUser
import com.like.LikeButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BasketTest {
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    /** Signs in with a Kadıköy address and opens the dish from home; [far] then makes an Ankara address the default. */
    private fun dish(title: String, far: Boolean = false): Phone {
        phone.signIn()
        // Creates an address, makes the returned id the default on the backend and returns the
        // address. A failed create gives null, and that null is passed on.
        fun address(lat: String, lng: String) = ApiService.create()
            .addressesCreate(AddressModel(title = "Home", type = "HOME", latitude = lat, longitude = lng)).blockingFirst().data?.address
            .also { ApiService.create().makeDefault(it?.id).blockingFirst() }
        // The local user receives the same address, so the app and the backend agree before the
        // dish opens.
        SaveUser(getUser()!!.apply { address = address("40.9903", "29.0290") })
        // Going to Account and back to Home reloads the home lists before the dish is tapped.
        phone.tap("imageAccount").tap("imageHome").tapText(title)
        // The far address becomes the backend default only after the dish screen is open. The
        // local user keeps the near one.
        if (far) address("39.9208", "32.8541")
        return phone
    }

    /**
     * Keeps the text before the first space, so "108.00 TL" becomes 108.0.
     */
    private fun price() = (phone.find("meals_details_price") as TextView).text.toString().substringBefore(" ").toDouble()

    /** Asserts the screen (and the toast shown since the last look) holds every text. */
    private fun sees(vararg wanted: String) = phone.texts().let { assertTrue(it.toString(), wanted.all { w -> w in it }) }

    @Test
    fun theDishScreenRecomputesThePriceFromSideDishesAndQuantityUpToTheMaximum() {
        dish("Classic Burger")
        assertTrue(phone.activity is OrderActivity)
        sees("Beef patty, onion, pickles, tomato")
        val one = price()
        phone.tapText("Extras").tapText("Cheese")
        // Adding the Cheese extra adds 15. Doubles are compared within 0.001.
        assertEquals(one + 15, price(), 0.001)
        phone.tap("increase")
        assertEquals((one + 15) * 2, price(), 0.001)
        // Quantity is 2 at this point, so nine more taps would reach 11. It stops at 10 and shows
        // the limit toast.
        repeat(9) { phone.tap("increase") }
        assertEquals("10", (phone.find("quantity_text") as TextView).text.toString())
        sees("(toast) Maximum order quantity exceeded")
    }

    @Test
    fun aGuestIsAskedToSignInInsteadOfAdding() {
        // A guest is shown a dialog instead of having the dish added.
        phone.start().tapText("Classic Burger").tap("addToBasket")
        assertTrue(phone.activity is OrderActivity)
        assertTrue(phone.dialog != null)
    }

    @Test
    fun addingClosesTheDishAndTheBasketShowsItsLinesAndTotals() {
        dish("Classic Burger").tapText("Extras").tapText("Cheese").tap("addToBasket")
        assertTrue(phone.activity is MainActivity)
        phone.tap("imageCart")
        sees("Classic Burger", "Cheese", "Burger Corner")
    }

    @Test
    fun anotherShopsDishEmptiesTheCartOnConfirmAndIsAdded() {
        // A dish from a second shop brings up a dialog. After confirm, the cart holds only the new
        // shop's dish.
        dish("Classic Burger").tap("addToBasket").tapText("Kunefe").tap("addToBasket")
        assertTrue(phone.dialog != null)
        phone.tap("confirm").tap("imageCart")
        sees("Kunefe", "Pide House")
    }

    @Test
    fun aShopThatDoesNotDeliverHereOffersTakeawayAndAddsAsTakeaway() {
        // With the far default address, adding asks through a dialog. Confirming adds the line
        // with the takeaway box checked in the basket.
        dish("Classic Burger", far = true).tap("addToBasket")
        assertTrue(phone.dialog != null)
        phone.tap("confirm")
        assertTrue(phone.activity is MainActivity)
        phone.tap("imageCart")
        assertTrue((phone.find("checked3") as CompoundButton).isChecked)
    }

    @Test
    fun aCartLineIsEditedOnTheDishScreen() {
        dish("Classic Burger").tap("addToBasket").tap("imageCart").tapText("Classic Burger")
        assertTrue(phone.activity is OrderActivity)
        // Tapping a cart line reopens the dish screen. One increase there makes the line's
        // quantity 2.
        phone.tap("increase").tap("addToBasket").tap("imageCart")
        assertTrue(phone.activity is MainActivity)
        sees("Classic Burger", "2")
    }

    @Test
    fun likingTheDishIsKeptByTheBackend() {
        // After leaving and reopening, the liked state can only come from the backend.
        dish("Classic Burger").tap("restaurant_like").back().tapText("Classic Burger")
        assertTrue((phone.find("restaurant_like") as LikeButton).isLiked)
    }

    @Test
    fun belowTheMinimumCheckoutIsRefusedAndALineQuantityStaysWithinOneAndItsMaximum() {
        // Kunefe alone is below 100 TL, so checkout is refused.
        dish("Kunefe").tap("addToBasket").tap("imageCart").tap("confirm_order")
        sees("(toast) The minimum order amount is 100 TL")
        // Minus at 1 keeps 1, two increases give 3, and minus gives 2.
        phone.tap("minus").tap("increase").tap("increase").tap("minus")
        assertEquals("2", (phone.find("textQuantity") as TextView).text.toString())
        // Four increases from 2 would give 6. The line stops at 5 with the limit toast.
        repeat(4) { phone.tap("increase") }
        assertEquals("5", (phone.find("textQuantity") as TextView).text.toString())
        sees("(toast) Maximum order quantity exceeded")
        // The cart was emptied elsewhere: the refused change still takes the loader away.
        ApiService.create().deleteCart("all", null).blockingFirst()
        // Minus on a line the backend no longer has fails. The error toast shows, and no loader
        // dialog is left.
        phone.tap("minus")
        sees("(toast) Something went wrong, please try again")
        assertNull(phone.dialog)
    }

    @Test
    fun theBasketSwitchesToTakeawayAndAppliesAndRemovesACoupon() {
        // checked3 switches the basket to takeaway. The coupon list opens from exclamation, and
        // addToBasket3 applies the picked coupon.
        dish("Classic Burger").tap("addToBasket").tap("imageCart").tap("checked3")
        assertTrue((phone.find("checked3") as CompoundButton).isChecked)
        phone.tap("exclamation").tapText("10% welcome discount").tap("addToBasket3")
        sees("Delete the coupon")
        // With a coupon applied, exclamation offers to delete it. After confirm the basket offers
        // "Add coupon" again and stays on takeaway.
        phone.tap("exclamation").tap("confirm")
        sees("Add coupon")
        assertTrue((phone.find("checked3") as CompoundButton).isChecked)
    }

    @Test
    fun aSuggestedDishIsAddedAndEmptyingTheBasketShowsItsEmptyState() {
        // orderNow adds a suggested dish, bringing the subtotal to 213.00 TL.
        dish("Classic Burger").tap("addToBasket").tap("imageCart").tap("orderNow")
        sees("Subtotal", "213.00 TL")
        // Backing out of the clear prompt closes it and leaves the basket unchanged.
        phone.tap("clear_basket").back()
        assertNull(phone.dialog)
        sees("Subtotal", "213.00 TL")
        // Confirming the clear empties the cart, and the basket shows its empty view.
        phone.tap("clear_basket").tap("confirm").tap("imageCart")
        assertTrue(phone.find("empty").isShown)
    }

    @Test
    fun checkoutPlacesTheOrderEmptiesTheCartAndOpensItsDetails() {
        // The first tap leaves the basket for the form where notes are typed. The second tap
        // places the order.
        dish("Classic Burger").tap("addToBasket").tap("imageCart").tap("confirm_order")
        phone.type("notes", "No onions").tap("confirm_order")
        // The order details show the dish and the typed notes, and the cart is then empty.
        sees("(toast) Your order has been placed", "Classic Burger", "No onions")
        phone.tap("imageCart")
        assertTrue(phone.find("empty").isShown)
    }
}
