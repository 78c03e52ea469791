/*
 * Drives the Account tab end to end under Robolectric. Each test steers a Phone through taps and
 * typing, then checks the visible texts, the current activity and the values kept through Hawk and
 * getUser. A second route to the backend, api, seeds favourites, addresses, cart lines and orders,
 * and reads back server state that the screen alone does not show. JUnit builds a new instance,
 * and so a new Phone, for every test, and the @After method stops it.
 */
package com.norsaria.jo3an

import android.widget.CompoundButton
import android.widget.TextView
import com.norsaria.jo3an.account.AccountActivity
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.Pager.PageActivity
import com.norsaria.jo3an.utils.getUser
import com.orhanobut.hawk.Hawk
import io.intercom.android.sdk.Intercom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class AccountTabTest {
    private val phone = Phone()
    /**
     * Every call here is awaited with blockingFirst, so it finishes before the next tap. The tests
     * use it only after signing in, to act on that user's data.
     */
    private val api = ApiService.create()

    @After
    fun stop() = phone.stop()

    /** Signs in with a new number, names the user, and opens the Account tab. */
    private fun signedIn(number: String = "5321234567"): Phone {
        // Home is tapped before Account so that the tab is reached from the bottom bar. The Phone
        // is returned so that callers can keep chaining taps.
        return phone.signIn(number).tap("imageHome").tap("imageAccount")
    }

    /**
     * Collects the visible texts once and asserts that each wanted string is among them. The
     * failure message prints the whole list. Toasts show up in it with a "(toast) " prefix.
     */
    private fun seen(vararg texts: String) = phone.texts().let { t -> assertTrue(t.toString(), texts.all { it in t }) }

    @Test
    fun aGuestIsAskedToSignInAndPagesOpen() {
        phone.start().tap("imageAccount")
        seen("Log in")
        // find fails when the view is absent, so this line checks that a guest's orders card leads
        // to the log_in view rather than to a list.
        phone.tap("cv_fma_orders").find("log_in")
        phone.back().tap("cv_fma_about_app")
        assertTrue(phone.activity is PageActivity)
        seen("About us")
    }

    @Test
    fun signingOutClearsTheSessionAndOpensSignIn() {
        signedIn()
        (phone.app as App).onCreate() // a start with the stored user identifies it to Intercom
        phone.settle()
        assertEquals(getUser()!!.id, Intercom.client().registration?.userAttributes?.userId)
        seen("Log out")
        // Sign-out waits for the "Yes" answer. Only then must the stored user, the Hawk token and
        // the Intercom registration all be gone, and AccountActivity opened.
        phone.tap("cv_fma_logout").tapText("Yes")
        assertTrue(phone.activity is AccountActivity)
        assertNull(getUser())
        assertNull(Hawk.get<String>("Token"))
        assertNull(Intercom.client().registration)
    }

    @Test
    fun theProfileSavesANameKeepingTheEmailAndRefusesABadEmail() {
        // The email is saved in an edit of its own, so that the following edit, which changes only
        // the name, shows that the email survives.
        signedIn().tap("cv_fma_card").type("emailEditing", "ali@example.com").tap("edit")
        phone.tap("imageAccount").tap("cv_fma_card").type("fullName", "Ali Veli").tap("edit")
        seen("(toast) Your profile was updated")
        assertEquals("Ali Veli", getUser()?.name)
        assertEquals("ali@example.com", getUser()?.email)
        // A text that is not shaped like an email is refused with a toast instead of being saved.
        phone.tap("imageAccount").tap("cv_fma_card").type("emailEditing", "not-an-email").tap("edit")
        seen("(toast) The email address is not valid")
    }

    @Test
    fun aChangedPhoneNumberIsVerifiedAndShownOnTheProfile() {
        // Confirming with both fields empty reports only the phone error. The phone is therefore
        // checked before the country code, which is asked for once the phone is filled.
        signedIn().tap("cv_fma_card").tap("changePhoneNumber").tap("confirm")
        seen("(toast) The phone number is required")
        phone.type("phone", "5329876543").tap("confirm")
        seen("(toast) The country code is required")
        phone.type("countryCode", "+90").tap("confirm")
        // Enters the code sent to the new number, which returns to MainActivity. The profile then
        // shows the number as "(+90) " followed by the digits.
        phone.enterCode("5329876543")
        assertTrue(phone.activity is MainActivity)
        seen("(+90) 5329876543")
    }

    @Test
    fun settingsSaveTheNotificationOptionsAndABadSessionSignsOut() {
        signedIn().tap("cv_fma_notifications_and_language")
        // The stored user is deleted just after the settings screen opens. If the screen loaded
        // the user on every pass, settling would write it back.
        Hawk.delete("User")
        phone.settle()
        assertNull("the user is loaded once, not again and again", getUser())
        phone.tap("chk_allowNotification")
        seen("(toast) Updated successfully")
        // Read back from the server: unchecking sends receive_notifications as the string "0", and
        // the box stays unchecked afterwards.
        assertEquals("0", api.getUser().blockingFirst().data?.user?.receive_notifications)
        assertTrue(!(phone.find("chk_allowNotification") as CompoundButton).isChecked)
        // An unknown token makes the next load of the settings fail on auth. That failure signs
        // the user out and opens AccountActivity.
        Hawk.put("Token", "Bearer expired")
        phone.back().tap("cv_fma_notifications_and_language")
        assertTrue(phone.activity is AccountActivity)
        assertNull(getUser())
    }

    @Test
    fun theSoundTestPlaysOneOfTheAppsSounds() {
        var played: ShadowMediaPlayer? = null
        // Keeps the shadow of the last MediaPlayer created, so the test can inspect the player
        // made by the test button.
        ShadowMediaPlayer.setCreateListener { _, shadow -> played = shadow }
        signedIn().tap("cv_fma_notifications_and_language").tap("btn_testPattern")
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, played?.state)
        // The played source must be a resource of type raw, one of the sounds bundled with the
        // app.
        assertEquals("raw", phone.app.resources.getResourceTypeName(played!!.sourceResId))
    }

    @Test
    fun favouritesShowWhatTheUserLikedAndOpenIt() {
        signedIn()
        // One favourite branch and one favourite dish are added, so both lists on the screen have
        // a row.
        api.addRemoveFavorite("BRANCH", "12", "12").blockingFirst()
        api.addRemoveFavorite("DISH", "1001", "11").blockingFirst()
        phone.tap("cv_fma_favourites")
        seen("Favourite restaurants", "Favourite dishes", "Pide House")
        phone.tapText("Favourite dishes")
        seen("Classic Burger")
        // price and cost are separate views. For this dish their texts are fixed at 108.00 TL and
        // 120.00 TL.
        assertEquals(listOf("108.00 TL", "120.00 TL"), listOf("price", "cost").map { (phone.find(it) as TextView).text.toString() })
        phone.tap("add")
        assertTrue(phone.activity is OrderActivity)
    }

    @Test
    fun favouritesAnsweredWithAnErrorStatusStopLoading() {
        signedIn()
        // The favourites requests reach no route on the server, which answers 404.
        BaseApi.url = phone.backend.apiUrl() + "gone/"
        phone.tap("cv_fma_favourites")
        seen("Favourite restaurants", "Favourite dishes")
        // find throws when no loading_section view exists. Success of the runCatching failure
        // check therefore means that the loader was removed after the 404.
        assertTrue(runCatching { phone.find("loading_section") }.isFailure)
    }

    @Test
    fun myNotificationsListTheUsersNotifications() {
        signedIn()
        // An address, a cart line and a cash order together give the user one notification, "Order
        // received".
        api.addressesCreate(com.norsaria.jo3an.main.addresses.model.AddressModel(title = "Home", latitude = "40.9903", longitude = "29.0290")).blockingFirst()
        api.addToCart(OrderCartResult(dish_id = "1002", branch_id = "11")).blockingFirst()
        api.ordersCreate("CASH", "", "ANDROID").blockingFirst()
        phone.tap("cv_fma_notifications")
        seen("Order received")
        // Ten more make a second page; the first try at it fails and the next scroll loads it.
        val order = api.orders(BaseApi.url + "v2/orders?page=1").blockingFirst().data!!.orders!![0]!!.id!!
        repeat(10) { phone.backend.setOrderStatus(order, "PREPARING") }
        phone.back().tap("cv_fma_notifications")
        val url = BaseApi.url
        // Nothing answers at this address, so the page request made by this scroll fails.
        BaseApi.url = "http://127.0.0.1:1/api/"
        phone.scroll("recycler")
        // The real address is restored before the retry, so only that first page try fails.
        BaseApi.url = url
        // Jumping back to the top and scrolling down twice makes the list ask for the next page
        // again after its failed try.
        phone.find("recycler").scrollBy(0, -100000)
        phone.scroll("recycler").scroll("recycler")
        seen("Order received")
    }

    @Test
    fun theBlogListsPostsAndOpensOne() {
        // The blog is opened as a guest, with no sign-in.
        phone.start().tap("imageAccount").tap("cv_fma_blog")
        seen("Five winter soups", "How pide is made")
        phone.tapText("Five winter soups")
        seen("Five winter soups", "2026-12-10")
    }

    @Test
    fun aSuggestionNeedsANameIsSentAndIsNotSentAgain() {
        // Typing a name and then clearing it leaves the field empty after it held text, so the
        // check must read the current text.
        signedIn().tap("cv_fma_suggest_restaurant").type("rest_title", "Soup").type("rest_title", "").tap("submit")
        seen("(toast) The name is required")
        phone.type("rest_title", "Soup Corner").type("phone_text", "5551112233").tap("submit")
        seen("(toast) Your suggestion was sent, thank you")
        // After a successful send the form is cleared. A second submit therefore hits the
        // empty-name check instead of sending again.
        phone.tap("submit")
        seen("(toast) The name is required")
    }
}
