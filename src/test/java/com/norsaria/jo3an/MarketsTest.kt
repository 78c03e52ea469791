package com.norsaria.jo3an

import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.utils.SaveUser
import com.norsaria.jo3an.utils.getUser
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MarketsTest {
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    /** Enters market mode from home, which opens the markets hub. */
    private fun hub(): Phone = phone.start().tapText("Markets")

    private fun texts() = phone.texts().toString()

    @Test
    fun theHubListsTheMarketsThatDeliverAndItsTakeawayTabThoseToPickUpFrom() {
        hub()
        assertTrue(texts(), listOf("Neighbourhood Market", "Delivery fee 8 TL").all { it in phone.texts() })
        phone.tapText("Pick up from the market")
        assertTrue(texts(), "Neighbourhood Market" in phone.texts())
    }

    @Test
    fun aMarketOpensOnItsCategoriesAndACategoryOnItsProducts() {
        hub().tapText("Neighbourhood Market")
        assertTrue(texts(), listOf("Fruit and vegetables", "Dairy").all { it in phone.texts() })
        phone.tapText("Fruit and vegetables")
        assertTrue(texts(), listOf("Banana", "Fruit", "Vegetables").all { it in phone.texts() })
    }

    @Test
    fun theSearchListsMarketsWithMatchingProductsOrItsEmptyState() {
        hub().tap("et_fam_search").type("et_fsm_search", "tomato")
        assertTrue(texts(), listOf("Neighbourhood Market", "Tomato").all { it in phone.texts() })
        phone.type("et_fsm_search", "zzz")
        assertTrue(texts(), "Tomato" !in phone.texts())
    }

    @Test
    fun aProductIsAddedFromTheGridToTheCart() {
        phone.signIn()
        val home = AddressModel(title = "Home", type = "HOME", latitude = "40.9903", longitude = "29.0290")
        SaveUser(getUser()!!.apply { address = ApiService.create().addressesCreate(home).blockingFirst().data?.address })
        phone.tap("imageHome").tapText("Markets").tapText("Neighbourhood Market").tapText("Fruit and vegetables").tap("iv_imp_add")
        assertTrue(texts(), "53.00" in phone.texts()) // the cart bar: 45 TL of bananas and 8 TL delivery
    }
}
