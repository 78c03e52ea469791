/*
 * Robolectric tests that drive the app through a Phone helper and check what comes out of it. They
 * cover the notifications built from pushes and the screens their taps open, the event-bus posts,
 * the analytics events of sign-in, cart and order, the chat entry points and the driver socket.
 * push feeds intents straight into the messaging service and then lets the phone settle, so
 * assertions read the state that the service and the activities left behind. The test object
 * subscribes to the EventBus only around the one push whose posts it collects.
 */
package com.norsaria.jo3an

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.gson.JsonParser
import com.norsaria.jo3an.account.AccountActivity
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.api.SocketClient
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.RestaurantsFragment
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.notification.MessageEvent
import com.norsaria.jo3an.notification.MyFirebaseMessagingService
import com.norsaria.jo3an.utils.getUser
import com.orhanobut.hawk.Hawk
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.ui.ChatActivity
import io.intercom.android.sdk.Intercom
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PushAndEventsTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own Phone, and
     * stop releases it afterwards.
     */
    private val phone = Phone()
    /**
     * A getter rather than a stored value: each read fetches the shadow's list again, so size and
     * last() include notifications posted since the previous read.
     */
    private val notifications get() = shadowOf(phone.app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * A copy-on-write list, so appends from whatever thread posts an event never clash with the
     * test reading the list.
     */
    private val events = CopyOnWriteArrayList<MessageEvent>()

    /**
     * Receives posts only while this object is registered with the default EventBus, which is just
     * around the ORDER_UPDATED push.
     */
    @Subscribe
    fun onEvent(event: MessageEvent) {
        events += event
    }

    @After
    fun stop() = phone.stop()

    /**
     * Hands a push (or, without fields, a new token) to the app's messaging service, as Firebase does;
     * with [tap], taps the notification it shows: the system starts its intent.
     */
    private fun push(vararg fields: Pair<String, String>, tap: Boolean = false) {
        val intent = Intent(if (fields.isEmpty()) FirebaseMessagingService.ACTION_NEW_TOKEN else FirebaseMessagingService.ACTION_MESSAGING_EVENT)
        fields.forEach { (k, v) -> intent.putExtra(k, v) }
        // Only the token action carries the token extra; message pushes carry exactly the given
        // fields.
        if (fields.isEmpty()) intent.putExtra("token", "refreshed")
        // Creates the service with the intent and delivers one start command (flags 0, start id
        // 1), so the service handles the push before this call returns.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        // Reads last(), so a tap always hits the newest notification. The PendingIntent's saved
        // intent is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // because no activity is starting it.
        if (tap) phone.app.startActivity(Intent(shadowOf(notifications.last().contentIntent).savedIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        phone.settle()
    }

    @Test
    fun aBranchPushShowsItsNotificationAndItsTapOpensTheRestaurant() {
        phone.signIn()
        push("sub_type" to "BRANCH", "entity_id" to "11", "content_title" to "Burger Corner", "body" to "New menu today", tap = true)
        val n = notifications.last()
        assertEquals("Burger Corner", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("New menu today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The content intent must be immutable.
        assertTrue(shadowOf(n.contentIntent).isImmutable)
        val channel = phone.app.getSystemService(NotificationManager::class.java).getNotificationChannel(n.channelId)
        // A branch push must use a channel whose sound is the system default, unlike the order
        // update below.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.sound)
        assertTrue(phone.activity is MainActivity)
        assertTrue(MainActivity.currentFragment is RestaurantFragment)
    }

    @Test
    fun aDishPushOpensTheDishAndABranchListPushTheRestaurants() {
        phone.signIn()
        // A dish push carries the branch and the dish joined in one entity id, and its tap must
        // land on OrderActivity.
        push("sub_type" to "DISH", "entity_id" to "11-1001", "content_title" to "Try it", "body" to "Classic Burger", tap = true)
        assertTrue(phone.activity is OrderActivity)
        phone.texts().let { assertTrue(it.toString(), "Classic Burger" in it) }
        // Going back first means the next tap starts from the main screen again.
        phone.back()
        push("sub_type" to "BRANCH_LIST", "content_title" to "Open now", "body" to "Restaurants near you", tap = true)
        assertTrue(MainActivity.currentFragment is RestaurantsFragment)
    }

    @Test
    fun orderUpdatesArePostedAndNobodyWithNotificationsOffIsNotified() {
        phone.signIn()
        // The stored user is a JSON string, so each change is parsed, edited and written back as a
        // whole string.
        val user = JsonParser.parseString(Hawk.get<String>("User")).asJsonObject
        user.addProperty("notification_mode", "JO3AAN")
        Hawk.put("User", user.toString())
        // Registering only around this push leaves events holding exactly what this one push
        // posted.
        EventBus.getDefault().register(this)
        push("sub_type" to "ORDER_UPDATED", "entity_id" to "5", "status" to "READY", "content_title" to "Order 5", "body" to "Ready")
        EventBus.getDefault().unregister(this)
        // The order update must post exactly one event, carrying the entity id and the status.
        assertEquals(listOf(MessageEvent("5", "READY")), events)
        assertEquals(1, notifications.size)
        // The app's own tunes, one of raw/s001..s013.
        val sound = phone.app.getSystemService(NotificationManager::class.java).getNotificationChannel(notifications[0].channelId).sound
        assertTrue(sound.toString(), Regex("android.resource://com.norsaria.jo3an/raw/s0(0[1-9]|1[0-3])").matches(sound.toString()))
        // Two silent cases follow: a user with receive_notifications "0", and then no stored user
        // at all. Neither may add a notification, so the count must still be 1.
        user.addProperty("receive_notifications", "0")
        Hawk.put("User", user.toString())
        push("sub_type" to "COUPON", "content_title" to "Coupon", "body" to "10% off")
        Hawk.put("User", null)
        push("sub_type" to "COUPON", "content_title" to "Coupon", "body" to "10% off")
        assertEquals(1, notifications.size)
    }

    @Test
    fun aNewTokenIsStoredAndSentToTheBackend() {
        // With no fields, push sends the new-token action.
        push()
        val token = Hawk.get<String>("FCMTOKEN")
        assertTrue(token.isNotEmpty())
        // The backend's first recorded push token for that key must be the token the service
        // stored.
        assertEquals(token, phone.backend.pushToken("5e1f0c2a9b7d4e31")[0])
    }

    @Test
    fun signInAndAddToCartEventsReachTheAnalytics() {
        phone.signIn()
        // The first sign-in is logged as a completed registration.
        assertTrue(AppEventsLogger.loggedEvents.any { it.name == AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION })
        // Signing in again with the now known number is a login.
        phone.launch(Intent(phone.app, AccountActivity::class.java), null, -1)
        // The same number again, so this sign-in must log a login with method sms.
        phone.type("phone2", "5321234567").tap("cl_aa_send")
        phone.enterCode()
        val firebase = FirebaseAnalytics.getInstance(phone.app).loggedEvents
        assertTrue(firebase.any { it.first == "login" && it.second?.getString("method") == "sms" })
        assertTrue(Intercom.client().events.any { it.first == "LOGIN" })
        phone.tap("imageHome").tapText("Classic Burger")
        assertTrue(phone.activity is OrderActivity)
        phone.tap("addToBasket")
        // The dish opened here must log add_to_cart with item id 1001.
        assertTrue(firebase.any { it.first == "add_to_cart" && it.second?.getString("item_id") == "1001" })
        assertTrue(Intercom.client().events.any { it.first == "ADD_TO_CART" })
    }

    @Test
    fun theEventsOfAnOrderReachTheAnalytics() {
        phone.signIn()
        // Sets up the address and cart through the API, skipping the screens, so that only the
        // checkout runs through the UI.
        val api = ApiService.create()
        api.addressesCreate(AddressModel(title = "Home", type = "HOME", latitude = "40.9903", longitude = "29.0290")).blockingFirst()
        api.addToCart(OrderCartResult(dish_id = "1002", branch_id = "11")).blockingFirst()
        phone.tap("imageCart").tap("confirm_order").tap("appDelArea").tap("confirm_order")
        // Takes the first order on the first page as the order just placed.
        val order = api.orders(BaseApi.url + "v2/orders?page=1").blockingFirst().data!!.orders!![0]!!
        // Pairs each event name with its value, so checkout and purchase are both checked against
        // the order's cost as a double.
        val facebook = AppEventsLogger.loggedEvents.map { it.name to it.valueToSum }
        assertTrue(facebook.toString(), facebook.containsAll(listOf(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT to order.cost!!.toDouble(),
            AppEventsConstants.EVENT_NAME_PURCHASED to order.cost!!.toDouble())))
        val firebase = FirebaseAnalytics.getInstance(phone.app).loggedEvents
        assertTrue(firebase.any { it.first == "add_payment_info" && it.second?.getString("payment_type") == "CASH" })
        assertTrue(firebase.any { it.first == "purchase" && it.second?.getString("order_id") == order.id })
        assertTrue(Intercom.client().events.any { it.first == "PURCHASE" && it.second["ORDER_ID"] == order.id })
    }

    @Test
    fun theChatOpensFromTheBottomBarAndTheCodeScreenForTheRegisteredVisitor() {
        phone.signIn()
        // A signed-in start: the app opened anew.
        phone.launch(phone.app.packageManager.getLaunchIntentForPackage(phone.app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK), null, -1)
        phone.settle(2500)
        // After this start the chat visitor id must equal the signed-in user's id.
        assertEquals(getUser()!!.id, ZohoLiveChat.visitorId)
        phone.tap("imageCall")
        assertTrue(phone.activity is ChatActivity)
        assertEquals(0, ZohoLiveChat.Notification.getBadgeCount())
        phone.back()
        phone.launch(Intent(phone.app, AccountActivity::class.java), null, -1)
        // The code screen's contact link must also open the chat, in Arabic.
        phone.type("phone2", "5321234567").tap("cl_aa_send").tap("Or_contact_us")
        assertTrue(phone.activity is ChatActivity)
        assertEquals("ar", ZohoLiveChat.Chat.language)
    }

    @Test
    fun theDriverTrackerExchangesItsEventsWithTheSocketServer() {
        phone.signIn()
        val answers = CopyOnWriteArrayList<Boolean>()
        val moves = CopyOnWriteArrayList<Pair<String?, LatLng>>()
        // Polls every 50 ms for up to 10 s, because socket callbacks arrive on other threads. On
        // timeout it returns quietly and leaves the following assertion to fail.
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10000
            while (!condition() && System.currentTimeMillis() < end) Thread.sleep(50)
        }
        // The callback records only the first flag; the test expects exactly one answer, true.
        val client = SocketClient(phone.app) { known, _ -> answers += known }
        waitFor { answers.isNotEmpty() }
        assertEquals(listOf(true), answers)
        client.onDriverMoved { driver, at -> moves += driver to at }
        phone.backend.driverMoved(getUser()!!.id!!, "7", 41.0, 29.1)
        waitFor { moves.isNotEmpty() }
        assertEquals("7" to LatLng(41.0, 29.1), moves.single())
        // After a short outage the tracker reconnects by itself and gets the moves again.
        phone.backend.restartSocket()
        // Each poll sends a fresh move and waits 200 ms, so a move sent before the client
        // reconnects does not stall the loop.
        waitFor { phone.backend.driverMoved(getUser()!!.id!!, "7", 41.2, 29.3); Thread.sleep(200); moves.size > 1 }
        assertEquals("7" to LatLng(41.2, 29.3), moves.last())
        // After disconnect, a move sent by the backend must not reach the listener within one
        // second.
        client.disconnect()
        val seen = moves.size
        phone.backend.driverMoved(getUser()!!.id!!, "7", 41.1, 29.2)
        Thread.sleep(1000)
        assertEquals(seen, moves.size)
    }
}
