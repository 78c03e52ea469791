package com.norsaria.jo3an

import android.location.Address
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.utils.getUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowGeocoder
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val phone = Phone()
    private val api = ApiService.create()

    @After
    fun stop() = phone.stop()

    /** Signs in, saves the given addresses and orders the given dishes of branch 11, then opens the Account tab. */
    private fun signedIn(addresses: List<String> = listOf("Home"), dishes: List<String> = emptyList()): Phone {
        phone.start().tap("imageAccount").tapText("Log in").type("phone2", "5321234567").tap("cl_aa_send")
        phone.backend.lastSmsCode("(+90) 5321234567").forEachIndexed { i, d -> phone.type("code${i + 1}", d.toString()) }
        for (title in addresses) api.addressesCreate(AddressModel(name = "Ali", title = title, type = "HOME", latitude = "40.9903",
            longitude = "29.0290", city = "Istanbul", municipality = "Kadikoy", neighborhood = "Caferaga")).blockingFirst()
        for (dish in dishes) {
            api.addToCart(OrderCartResult(dish_id = dish, branch_id = "11")).blockingFirst()
            api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        }
        return phone.tap("imageAccount")
    }

    /** The view with that id in the list row that shows the text. */
    private fun inRow(text: String, id: String): View {
        var row = phone.findText(text)
        while ((row.parent as View) !is RecyclerView || (row.parent as View).id != phone.find("recycler").id) row = row.parent as View
        return row.findViewById(phone.app.resources.getIdentifier(id, "id", phone.app.packageName))
    }

    /** The user's orders as the backend lists them, newest first. */
    private fun orders() = api.orders(BaseApi.url + "v2/orders?page=1").blockingFirst().data!!.orders!!.map { it!! }

    @Test
    fun myOrdersListsStatusShopDishesAndPriceOrTheEmptyState() {
        signedIn().tap("cv_fma_orders")
        assertTrue(phone.texts().toString(), "No orders yet" in phone.texts())
        phone.back()
        api.addToCart(OrderCartResult(dish_id = "1002", quantity = 2, branch_id = "11")).blockingFirst()
        api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        val texts = phone.tap("cv_fma_orders").texts()
        assertTrue(texts.toString(), listOf("Pending", "Burger Corner", "Chicken Burger", orders()[0].cost + " TL").all { it in texts })
        assertFalse(texts.toString(), "No orders yet" in texts)
    }

    @Test
    fun aPendingOrderIsCancelledAfterConfirmingAndARefusalShowsItsMessage() {
        signedIn(dishes = listOf("1001", "1002"))
        phone.backend.setOrderStatus(orders()[1].id!!, "PREPARING")
        phone.tap("cv_fma_orders").tap(inRow("Classic Burger", "cancel_order")).tapText("Yes")
        assertTrue(phone.texts().toString(), "(toast) This order can no longer be canceled" in phone.texts())
        phone.tap(inRow("Chicken Burger", "cancel_order")).tapText("Yes")
        assertTrue(phone.texts().toString(), "Canceled" in phone.texts())
        assertEquals(listOf("CANCELED", "PREPARING"), orders().map { it.status })
    }

    @Test
    fun reorderPutsTheDishesInTheCartAndWithAnotherShopsDishesEmptiesItFirst() {
        signedIn(dishes = listOf("1002")).tap("cv_fma_orders")
        api.addToCart(OrderCartResult(dish_id = "1101", branch_id = "12")).blockingFirst()
        phone.tap("reOrder").tapText("Yes")
        assertTrue(phone.texts().toString(), "(toast) Added to basket" in phone.texts())
        assertEquals(listOf("Chicken Burger"), api.cart(BaseApi.url + "v2/cart").blockingFirst().data?.cart?.dishes?.map { it.title })
        assertEquals(api.getNav().blockingFirst().data?.cart_total, (phone.find("tv_am_price") as TextView).text.toString())
    }

    @Test
    fun orderDetailsShowTheDishesFeesAndTotalsAndOpenTheShop() {
        signedIn(dishes = listOf("1002")).tap("cv_fma_orders").tap("restaurant")
        val texts = phone.texts()
        val order = orders()[0]
        assertTrue(texts.toString(), listOf(order.code, "Cash", "Delivery", "Chicken Burger", order.cost + " TL").all { it in texts })
        phone.tap("restLogo")
        assertTrue(phone.texts().toString(), "Burger Corner" in phone.texts())
    }

    @Test
    fun anotherAddressBecomesTheDefaultAndADeletedOneGoes() {
        signedIn(addresses = listOf("Home", "Work", "Mother")).tap("cv_fma_my_addresses")
        phone.tap(inRow("Work", "checked"))
        assertEquals("Work", getUser()?.address?.title)
        phone.tap("imageAccount").tap("cv_fma_my_addresses").tap(inRow("Home", "iv_ia_delete")).tapText("Yes")
        val texts = phone.texts()
        assertTrue(texts.toString(), "(toast) Address deleted successfully" in texts)
        assertTrue(texts.toString(), "Mother" in texts && "Work" in texts && "Home" !in texts)
        assertEquals(listOf("Work", "Mother"), api.addresses(BaseApi.url + "v2/addresses?source=&page=1")
            .blockingFirst().data?.addresses?.map { it.title })
    }

    @Test
    fun anAddressIsAddedWithTheAreaOfTheMapPointAndThenEdited() {
        ShadowGeocoder.setFromLocation(List(3) { Address(Locale.ENGLISH).apply { thoroughfare = "Moda Cd."; subThoroughfare = "10"
            subLocality = "Caferaga"; subAdminArea = "Kadikoy"; adminArea = "Istanbul"; countryName = "Turkey" } })
        signedIn(addresses = emptyList()).tap("cv_fma_my_addresses").tap("linerAddressTitle3")
        phone.type("name", "Ali").type("email", "ali@example.com").type("phone", "5321234567").type("titleText", "Office").tap("ok")
        assertTrue(phone.texts().toString(), "(toast) Address added successfully" in phone.texts())
        phone.tap("imageAccount").tap("cv_fma_my_addresses").tap(inRow("Office", "iv_ia_edit"))
        assertEquals(2, (phone.find("type_spinner") as Spinner).selectedItemPosition)
        phone.type("titleText", "Studio").tap("ok")
        assertTrue(phone.texts().toString(), "(toast) Address updated successfully" in phone.texts())
        val saved = api.addresses(BaseApi.url + "v2/addresses?source=&page=1").blockingFirst().data?.addresses?.single()
        assertEquals(listOf("Studio", "WORK", "Caferaga", "Kadikoy", "10"), listOf(saved?.title, saved?.type, saved?.neighborhood, saved?.municipality, saved?.building))
    }
}
