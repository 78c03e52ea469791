/*
 * Tests a signed-in user's orders and addresses through a Phone under Robolectric. The covered
 * flows are the orders list and its states, cancelling, rating, reordering, order details, the
 * post-checkout screen, and adding, editing, defaulting and deleting addresses. Setup skips the
 * screens: signedIn and the tests call ApiService directly to create addresses, carts and orders.
 * phone.backend.setOrderStatus moves an order to a status the app cannot reach by itself. orders()
 * reads the backend's own list, newest first, so assertions compare what the screen shows against
 * the server.
 */
package com.norsaria.jo3an

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview.WriteReviewActivity
import com.norsaria.jo3an.utils.getUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val phone = Phone()
    /**
     * Declared after phone, whose construction points BaseApi.url at this test's backend.
     */
    private val api = ApiService.create()

    @After
    fun stop() = phone.stop()

    /** Signs in, saves the given addresses and orders the given dishes of branch 11, then opens the Account tab. */
    private fun signedIn(addresses: List<String> = listOf("Home"), dishes: List<String> = emptyList()): Phone {
        phone.signIn()
        // Every address shares the same point and area, so they differ only by title.
        for (title in addresses) api.addressesCreate(AddressModel(name = "Ali", title = title, type = "HOME", latitude = "40.9903",
            longitude = "29.0290", city = "Istanbul", municipality = "Kadikoy", neighborhood = "Caferaga")).blockingFirst()
        for (dish in dishes) {
            // Each dish becomes its own cash order: a one-dish cart is placed before the next dish
            // is added.
            api.addToCart(OrderCartResult(dish_id = dish, branch_id = "11")).blockingFirst()
            api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        }
        // signIn ends on the Account tab; Home then Account reopens it with the new data.
        return phone.tap("imageHome").tap("imageAccount")
    }

    /**
     * Fails when any given text is missing from the screen, printing everything that was shown.
     */
    private fun seen(vararg texts: String) = phone.texts().let { t -> assertTrue(t.toString(), texts.all { it in t }) }

    /** The view with that id in the list row that shows the text. */
    private fun inRow(text: String, id: String): View {
        var row = phone.findText(text)
        // Climbs from the text's view until its parent is the list with id recycler; the view
        // reached is the row.
        while ((row.parent as View) !is RecyclerView || (row.parent as View).id != phone.find("recycler").id) row = row.parent as View
        // The id arrives as a name and is resolved to the app's resource id.
        return row.findViewById(phone.app.resources.getIdentifier(id, "id", phone.app.packageName))
    }

    /** The user's orders as the backend lists them, newest first. */
    private fun orders() = api.orders(BaseApi.url + "v2/orders?page=1").blockingFirst().data!!.orders!!.map { it!! }

    @Test
    fun myOrdersListsStatusShopDishesAndPriceOrTheEmptyState() {
        signedIn().tap("cv_fma_orders")
        // The empty state is checked before any order exists.
        seen("No orders yet")
        phone.back()
        api.addToCart(OrderCartResult(dish_id = "1002", quantity = 2, branch_id = "11")).blockingFirst()
        api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        val texts = phone.tap("cv_fma_orders").texts()
        // The cost comes from the backend's list, so the shown price is checked against the
        // server's figure.
        assertTrue(texts.toString(), listOf("Pending", "Burger Corner", "Chicken Burger", orders()[0].cost + " TL").all { it in texts })
        assertFalse(texts.toString(), "No orders yet" in texts)
        // A takeaway order being prepared shows its status too.
        api.addToCart(OrderCartResult(dish_id = "1002", quantity = 2, branch_id = "11", delivery_type = "TAKEAWAY")).blockingFirst()
        api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        // orders()[0] is the newest, the takeaway order just placed.
        phone.backend.setOrderStatus(orders()[0].id!!, "PREPARING")
        phone.back().tap("cv_fma_orders")
        seen("Preparing")
    }

    @Test
    fun aPendingOrderIsCancelledAfterConfirmingAndARefusalShowsItsMessage() {
        signedIn(dishes = listOf("1002"))
        // The only order is now PREPARING, so the first cancel must be refused by the server.
        phone.backend.setOrderStatus(orders()[0].id!!, "PREPARING")
        phone.tap("cv_fma_orders").tap("cancel_order").tapText("Yes")
        seen("(toast) This order can no longer be canceled")
        api.addToCart(OrderCartResult(dish_id = "1001", branch_id = "11")).blockingFirst()
        api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        // The newest order, still pending, is the one whose cancel_order is found first, so this
        // cancel succeeds.
        phone.back().tap("cv_fma_orders").tap("cancel_order").tapText("Yes")
        seen("Canceled")
        // Newest first: the cancelled one, then the refused one still preparing.
        assertEquals(listOf("CANCELED", "PREPARING"), orders().map { it.status })
    }

    @Test
    fun aDeliveredOrderIsRatedAndThenShowsItsRating() {
        signedIn(dishes = listOf("1002"))
        // Only a delivered order offers the rating button.
        phone.backend.setOrderStatus(orders()[0].id!!, "DELIVERED")
        phone.tap("cv_fma_orders").tapText("Rate the restaurant")
        assertTrue(phone.activity is WriteReviewActivity)
        // Picks 9 on each of the three scales, which the list then shows as 9 / 10.
        for (scale in listOf("speed", "service", "taste")) phone.tap("bu_fwr_${scale}_9")
        phone.tap("submit")
        // Submitting finishes WriteReviewActivity, and settle brings MainActivity back.
        assertTrue(phone.activity is MainActivity)
        seen("9 / 10")
    }

    @Test
    fun reorderPutsTheDishesInTheCartAndWithAnotherShopsDishesEmptiesItFirst() {
        signedIn(dishes = listOf("1002")).tap("cv_fma_orders")
        // A branch 12 dish is in the cart, so reordering a branch 11 order first asks to empty it.
        api.addToCart(OrderCartResult(dish_id = "1101", branch_id = "12")).blockingFirst()
        phone.tap("reOrder").tapText("Yes")
        seen("(toast) Added to basket")
        assertEquals(listOf("Chicken Burger"), api.cart(BaseApi.url + "v2/cart").blockingFirst().data?.cart?.dishes?.map { it.title })
        // The cart bar must show the same total the backend's nav reports.
        assertEquals(api.getNav().blockingFirst().data?.cart_total, (phone.find("tv_am_price") as TextView).text.toString())
    }

    @Test
    fun orderDetailsShowTheDishesFeesAndTotalsAndOpenTheShop() {
        signedIn(dishes = listOf("1002")).tap("cv_fma_orders").tap("restaurant")
        val texts = phone.texts()
        val order = orders()[0]
        // Checks the code, payment, delivery type, dish and cost, all matched against the
        // backend's order.
        assertTrue(texts.toString(), listOf(order.code, "Cash", "Delivery", "Chicken Burger", order.cost + " TL").all { it in texts })
        phone.tap("restLogo")
        seen("Burger Corner")
    }

    @Test
    fun afterCheckoutTheNewOrderIsShownByIdWithItsCodeAndStatus() {
        signedIn()
        api.addToCart(OrderCartResult(dish_id = "1002", branch_id = "11")).blockingFirst()
        // confirm_order is tapped twice: once on the cart and once on the screen it opens.
        phone.tap("imageCart").tap("confirm_order").tap("confirm_order")
        seen(orders()[0].code!!, "Your order has been placed successfully", "Chicken Burger", "Cash", orders()[0].cost + " TL")
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun anotherAddressBecomesTheDefaultAndADeletedOneGoes() {
        signedIn(addresses = listOf("Flat", "Office", "Gym")).tap("cv_fma_my_addresses")
        phone.tap(inRow("Office", "checked"))
        // The new default is read from the locally stored user, not from the screen.
        assertEquals("Office", getUser()?.address?.title)
        phone.tap("imageAccount").tap("cv_fma_my_addresses").tap(inRow("Flat", "iv_ia_delete")).tapText("Yes")
        val texts = phone.texts()
        assertTrue(texts.toString(), "(toast) Address deleted successfully" in texts)
        assertTrue(texts.toString(), "Gym" in texts && "Office" in texts && "Flat" !in texts)
        // The server list must also lose Flat and keep the others in order.
        assertEquals(listOf("Office", "Gym"), api.addresses(BaseApi.url + "v2/addresses?source=&page=1")
            .blockingFirst().data?.addresses?.map { it.title })
    }

    @Test
    @Config(shadows = [KadikoyGeocoder::class])
    fun anAddressIsAddedWithTheAreaOfTheMapPointAndThenEdited() {
        signedIn(addresses = emptyList()).tap("cv_fma_my_addresses").tap("linerAddressTitle3")
        // find throws when imageHome is not shown, so failure means the form hides the bottom bar.
        assertTrue(runCatching { phone.find("imageHome") }.isFailure) // the form covers the bottom bar
        phone.type("name", "Ali").type("email", "ali@example.com").type("phone", "5321234567").type("titleText", "Office").tap("ok")
        seen("(toast) Address added successfully")
        phone.tap("imageAccount").tap("cv_fma_my_addresses").tap(inRow("Office", "iv_ia_edit"))
        // The type spinner opens on its third entry, which is saved as WORK.
        assertEquals(2, (phone.find("type_spinner") as Spinner).selectedItemPosition)
        phone.type("titleText", "Studio").tap("ok")
        seen("(toast) Address updated successfully")
        val saved = api.addresses(BaseApi.url + "v2/addresses?source=&page=1").blockingFirst().data?.addresses?.single()
        // The title and type come from the form, while the neighbourhood, municipality and
        // building come from the geocoder.
        assertEquals(listOf("Studio", "WORK", "Caferaga", "Kadikoy", "10"), listOf(saved?.title, saved?.type, saved?.neighborhood, saved?.municipality, saved?.building))
    }
}
