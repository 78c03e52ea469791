/*
 * Hosts the main screen: a bottom bar whose buttons swap fragments into content_frame or open the
 * live chat, with the shown fragment kept in the shared companion field currentFragment. The tab
 * guards, back handling and onResume all read that field. onCreate builds the tabs in initViews,
 * then replays any notification target stored in Hawk through onNewIntent and any app link in the
 * launch intent, then registers the push token with the backend. Play Core in-app updates are
 * checked at creation and on each resume, and the update flow's result comes back through
 * onActivityResult. The Zoho SalesIQ chat is set up with the signed-in user and drives the support
 * badge, while getNav fills the cart-total and offers badges from the backend.
 */
package com.norsaria.jo3an.main

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.manager.SupportRequestManagerFragment
import com.facebook.applinks.AppLinkData
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.appUpdateType
import com.norsaria.jo3an.main.basket.BasketFragment
import com.norsaria.jo3an.main.coupons.CouponsFragment
import com.norsaria.jo3an.main.coupons.OffersFragment
import com.norsaria.jo3an.main.home.HomeFragment
import com.norsaria.jo3an.main.markets.marketRankings.MarketRankingsFragment
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.profile.MyAccountFragment
import com.norsaria.jo3an.main.profile.ProfileFragment
import com.norsaria.jo3an.main.restaurants.RestaurantsFragment
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.main.settings.SettingsFragment
import com.norsaria.jo3an.notification.model.SendNotificationModel
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.dialogPermissions
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.removeAllFragment
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showLogIn
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.VisitorChat
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.exception.InvalidVisitorIDException
import com.zoho.livechat.android.listeners.SalesIQChatListener

import io.intercom.android.sdk.push.IntercomPushClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    // Signed-in user, read once in onCreate. Null means logged out: the cart and offers buttons
    // then show the login prompt, and the chat gets no visitor registration.
    private var user: ActivationResult.Data.User? = null
    // Created in initViews. The BRANCH_LIST notification and the /share/branchlist link add this
    // same instance, so both need initViews to have run first.
    private var restaurantsFragment: RestaurantsFragment? = null
    // Replaced by a new instance on each offers tap and each coupon link.
    private var offersFragment: OffersFragment? = null
    // Created in initViews and replaced on each cart tap. The /share/basket link adds whatever
    // instance is held here.
    private var basketFragment: BasketFragment? = null
    private var homeFragment: HomeFragment? = null
    private var settingsFragment: SettingsFragment? = null
    private var myAccountFragment: MyAccountFragment? = null
    private var couponsFragment: CouponsFragment? = null

    private var appUpdateManager: AppUpdateManager? = null
    // The last appUpdateInfo request, stored by initUpdate so its success listener can be
    // attached.
    private var appUpdateInfoTask: Task<AppUpdateInfo>? = null
    // Ties the Play update flow's result to the first branch of onActivityResult. Any other
    // screen's request code must differ from this value.
    private var updateRequestCode = 500
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clearing the bundle before super.onCreate drops the saved fragment state, so after a
        // restart the fragment stack is rebuilt from scratch by initViews instead of being
        // restored.
        savedInstanceState?.clear()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        appUpdateManager = AppUpdateManagerFactory.create(this)
        initUpdate()
        hideKeyboard(this)
        // The GROCERY notification branch reaches the fragment manager through this static
        // reference.
        App.currentDisplayedActivity = this
        user = com.norsaria.jo3an.utils.getUser()
        homeFragment = HomeFragment()
        initViews()
        settingsFragment = SettingsFragment()
        currentFragment = homeFragment
        couponsFragment = CouponsFragment()

        // Called by hand so a notification target stored before launch opens on a cold start. It
        // must follow initViews, because some branches add restaurantsFragment with !! and expect
        // HomeFragment already in content_frame.
        onNewIntent(intent)

        // The callback only serves as a trigger. handleAppLink reads the path from this activity's
        // own launch intent and runs on the UI thread because it adds fragments.
        AppLinkData.fetchDeferredAppLinkData(this, getString(R.string.facebook_app_id)) {
            runOnUiThread { handleAppLink(intent) }
        }

        ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false)

        // An empty listener makes the bar clickable, so taps on its background are consumed there
        // instead of reaching the content beneath it.
        bottomNavigation.setOnClickListener {}

        // A non-empty stored token means the backend has not confirmed it yet, because
        // sendNotification clears it on success. It is resent on each launch until accepted. Once
        // cleared, the next launch asks Firebase for the token again.
        val token = Hawk.get("FCMTOKEN", "")
        if (!token.isNullOrEmpty()) {
            sendNotification(Hawk.get("FCMTOKEN", ""))
        } else {
            // Only reached when nothing is stored. A failed request just logs, so no token is sent
            // until a later launch succeeds.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.d("FCM Token", "Failed")
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                val token = task.result
                Hawk.put("FCMTOKEN", token)
                // The new token goes to both chat SDKs before the backend. The backend call alone
                // decides whether the stored copy is cleared.
                ZohoLiveChat.Notification.enablePush(token, false)
                IntercomPushClient().sendTokenToIntercom(application, token.toString());
                sendNotification(token.toString())
            }
        }
    }

    // Opens the screen requested by a pending notification stored in Hawk
    override fun onNewIntent(intent: Intent?) {
        // The intent itself is not read: the target comes from the Hawk keys Notify_type,
        // ENTITY_ID and ENTITY_ID2.
        val type = Hawk.get<String>("Notify_type", null)

        // An empty or missing type returns before the keys are cleared, so nothing is opened or
        // reset.
        if (type.isNullOrEmpty()) {
            return
        }
        // Types with empty branches, and types not listed, open nothing but are still cleared
        // below, so each stored notification is handled at most once.
        when (type) {
            "ORDER_UPDATED" -> {
            }
            "NEW_ORDER_CREATED" -> {
            }
            "ORDER_CANCELED" -> {
            }
            "ORDERS_READY_TO_START_TRIP" -> {
            }
            "DISH" -> {
                // The same extras as the /share/dish link: "id" carries the dish and "BranchId"
                // the branch, read from ENTITY_ID and ENTITY_ID2.
                val extras = Bundle()
                extras.putString("id", Hawk.get("ENTITY_ID"))
                extras.putString("BranchId", Hawk.get("ENTITY_ID2"))
                val orderIntent = Intent(this, OrderActivity::class.java)
                orderIntent.flags = (0)
                orderIntent.putExtras(extras)
                startActivity(orderIntent)
            }
            "ORDER_NOT_DELIVERED" -> {
            }
            "GENERAL" -> {
            }
            "GROCERY" -> {
                // Grocery mode is switched on (and stays on if it already was). HomeFragments
                // already attached reload their data to match.
                App.market = true
                Hawk.put("Grocery", "grocery")
                // A snapshot array is used so calling getData on each HomeFragment cannot disturb
                // the list being walked.
                val fragments = App.currentDisplayedActivity.supportFragmentManager.fragments.toTypedArray()
                for (item in fragments) {
                    if (item is HomeFragment) {
                        item.getData()
                    }
                }
                // ENTITY_ID is passed to newInstance. This branch does not call changeActiveIcon,
                // so the tab highlight stays as it was.
                val fragment = MarketRankingsFragment().newInstance(Hawk.get("ENTITY_ID"))
                addFragment(this, R.id.content_frame, fragment, "MarketFragment")
                currentFragment = fragment
            }
            "BRANCH_LIST" -> {
                // Highlights the home tab before the list is pushed on top of the current stack.
                changeActiveIcon("0")
                addFragment(
                    this,
                    content_frame.id,
                    restaurantsFragment!!,
                    "RestaurantsFragment"
                )
                currentFragment = restaurantsFragment
            }
            "ORDER_DELIVERED" -> {
            }
            "COUPON" -> {
            }
            "BRANCH" -> {
                changeActiveIcon("0")
                // The branch id comes from ENTITY_ID. The fragment is added above whatever is
                // showing, so back returns to it.
                val fragment = RestaurantFragment().newInstance(Hawk.get("ENTITY_ID"))
                addFragment(
                    this,
                    content_frame.id,
                    fragment,
                    "RestaurantFragment"
                )
                currentFragment = fragment
            }
        }

        // Clears all three keys whichever branch ran, so a later onNewIntent or onCreate does not
        // replay this target.
        Hawk.put("Notify_type", null)
        Hawk.put("ENTITY_ID", null)
        Hawk.put("ENTITY_ID2", null)
        super.onNewIntent(intent)
    }

    // Wraps the base context before any resources load, so every string and layout in this
    // activity uses the locale LocaleManager picks.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    // Finishes a flexible update: once the download reports DOWNLOADED, completeUpdate installs it
    // and restarts the app.
    private val listener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            appUpdateManager?.completeUpdate()
        }
    }

    // Asks Play for update info, starts the flow when an update is allowed, and registers the
    // install listener. It is called from onCreate and again when the user retries after declining
    // an immediate update.
    fun initUpdate() {
        appUpdateManager?.appUpdateInfo.also { appUpdateInfoTask = it }
        appUpdateInfoTask?.addOnSuccessListener {
            // The flow starts only when an update exists and the configured appUpdateType is
            // allowed for it. Its result comes back to onActivityResult under updateRequestCode.
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && it.isUpdateTypeAllowed(
                    appUpdateType
                )
            ) {
                appUpdateManager?.startUpdateFlowForResult(it, appUpdateType, this, updateRequestCode)
            }
        }
        // initUpdate is the only place this is registered, and onStop unregisters it. A download
        // that finishes after onStop is picked up by the DOWNLOADED check in onResume.
        appUpdateManager?.registerListener(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A declined or failed update flow lands here with a result other than RESULT_OK.
        if (requestCode == updateRequestCode) {
            if (resultCode != RESULT_OK) {
                // Only immediate updates are enforced. The dialog's callback reruns initUpdate, so
                // the flow is offered again, while a cancelled flexible update is dropped.
                if (appUpdateType == AppUpdateType.IMMEDIATE)
                    dialogPermissions(
                        this,
                        imageHome,
                        resources.getString(
                            R.string.This_update_msg
                        )
                    ) {
                        initUpdate()
                    }
            }
        } else if (requestCode == ProfileFragment.ChangePhoneNumberCode && resultCode == RESULT_OK) {
            // The verified new number: the open profile reloads the user.
            supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().forEach { it.onActivityResult(requestCode, resultCode, data) }
        }
    }

    // Unregisters the install listener registered in initUpdate.
    override fun onStop() {
        appUpdateManager?.unregisterListener(listener)
        super.onStop()
    }

    companion object {
        /**
         * Static, so it outlives this activity instance and is shared with any code that sets it.
         * Every tab switch, back step, notification and app link updates it, and checkFragment,
         * onBackPressed and onResume read it.
         */
        var currentFragment: Fragment? = null
            /**
             * Renames the generated JVM setter so it does not clash with the setCurrentFragment
             * function below, which has the same JVM signature.
             */
            @JvmName("assignCurrentFragment") set

        /**
         * Lets other code change the tracked fragment without going through the property.
         */
        fun setCurrentFragment(fragment: Fragment?) {
            currentFragment = fragment
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-syncs the tab highlight with the tracked fragment, which may have changed while
        // another screen was in front. Other fragment types leave the icons as they are.
        when (currentFragment) {
            is HomeFragment -> changeActiveIcon("0")
            is MyAccountFragment -> changeActiveIcon("1")
            is BasketFragment -> changeActiveIcon("2")
            is OffersFragment -> changeActiveIcon("3")
        }
        // A flexible update that finished downloading in the background is installed here.
        appUpdateManager?.appUpdateInfo?.addOnSuccessListener {
            if (it.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager?.completeUpdate()
            }
            // An immediate update left in progress, for example when the app was sent away
            // mid-flow, is resumed so the user cannot skip it.
            if (it.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager?.startUpdateFlowForResult(
                    it,
                    appUpdateType,
                    this,
                    updateRequestCode
                )
            }
        }
    }

    // InvalidVisitorIDException can leave this method from registerVisitor. Nothing here catches
    // it, so it would reach onCreate.
    @Throws(InvalidVisitorIDException::class)
    private fun initViews() {
        // Only three callbacks act: closing the chat or its view re-highlights the home tab, and a
        // missed chat updates the unread badge on textCall.
        ZohoLiveChat.Chat.setListener(object : SalesIQChatListener {
            override fun handleChatOpened(visitorChat: VisitorChat?) {

            }

            override fun handleChatReOpened(visitorChat: VisitorChat?) {

            }

            override fun handleChatAttended(visitorChat: VisitorChat?) {

            }

            override fun handleChatClosed(visitorChat: VisitorChat?) {
                changeActiveIcon("0")
            }

            // A count of 0 hides the badge and resets its text to "0". Any other count shows it,
            // for example 3 shows "3".
            override fun handleChatMissed(visitorChat: VisitorChat?) {
                if (visitorChat!!.unreadCount != 0) {
                    textCall.visibility = View.VISIBLE
                    textCall.text = visitorChat.unreadCount.toString()
                } else {
                    textCall.visibility = View.GONE
                    textCall.text = "0"
                }
            }

            override fun handleFeedback(visitorChat: VisitorChat?) {

            }

            override fun handleRating(visitorChat: VisitorChat?) {

            }

            override fun handleChatViewClose(s: String?) {
                changeActiveIcon("0")
            }

            override fun handleChatViewOpen(s: String?) {

            }


        })
        // Created before the app-link and notification handlers need them. Both later reuse these
        // instances.
        restaurantsFragment = RestaurantsFragment().newInstance(null)
        homeFragment = HomeFragment()
        basketFragment = BasketFragment()
        // The chat visitor is tied to the backend user id with email, name and phone. For a
        // logged-out user the chat stays anonymous.
        user?.let {
            ZohoLiveChat.registerVisitor(it.id)
            ZohoLiveChat.Visitor.setEmail(it.email)
            ZohoLiveChat.Visitor.setName(it.name)
            ZohoLiveChat.Visitor.setContactNumber(it.phone_number)

        }
        // Chat language follows the stored app language, falling back to "ar" when none is saved.
        ZohoLiveChat.Chat.setLanguage(Hawk.get("Lang", "ar"))
        // The badge is drawn from getBadgeCount rather than from the callback's count. Zero or
        // less hides it.
        ZohoLiveChat.Notification.setListener { count ->
            if (ZohoLiveChat.Notification.getBadgeCount() > 0) {
                textCall.visibility = View.VISIBLE
                textCall.text = ZohoLiveChat.Notification.getBadgeCount().toString()
            } else {
                textCall.visibility = View.GONE
                textCall.text = "0"
            }
        }
        homeFragment = HomeFragment()
        addFragment(this, content_frame.id, homeFragment!!, "HomeFragment")
        currentFragment = homeFragment
        // Each tab is guarded by checkFragment, so tapping the tab already shown does nothing.
        imageHome.setOnClickListener {
            if (checkFragment(0)) {
                changeActiveIcon("0")
                // Home clears every fragment first, so the stack becomes just the new HomeFragment
                // and the next back press exits.
                removeAllFragment(this)
                homeFragment = HomeFragment()
                addFragment(this, content_frame.id, homeFragment!!, "HomeFragment")
                currentFragment = homeFragment
            }
        }
        // Non-home tabs push a fresh instance on top of the stack, and back pops them one at a
        // time.
        imageAccount.setOnClickListener {
            if (checkFragment(1)) {
                myAccountFragment = MyAccountFragment()
                changeActiveIcon("1")
                addFragment(this, R.id.content_frame, myAccountFragment!!, "MyAccountFragment")
                currentFragment = myAccountFragment
            }
        }
        // imageCart opens the basket, tab "2". When logged out it shows the login prompt, unless
        // the basket is already current.
        imageCart.setOnClickListener {
            if (checkFragment(2)) {
                if (user != null) {
                    basketFragment = BasketFragment()
                    changeActiveIcon("2")
                    addFragment(this, R.id.content_frame, basketFragment!!, "BasketFragment")
                    currentFragment = basketFragment
                } else {
                    showLogIn(this, imageBasket)
                }
            }
        }
        // imageBasket opens the offers, tab "3". The login check runs before the tab guard, so a
        // logged-out user always sees the prompt.
        imageBasket.setOnClickListener {
            if (user != null) {
                if (checkFragment(3)) {
                    offersFragment = OffersFragment()
                    changeActiveIcon("3")
                    addFragment(this, R.id.content_frame, offersFragment!!, "offersFragment")
                    currentFragment = offersFragment
                }
            } else {
                showLogIn(this, imageBasket)
            }
        }
        // Opening the chat clears the badge and highlights the support tab without changing
        // currentFragment. onResume or the chat-close callbacks later restore the previous
        // highlight.
        imageCall.setOnClickListener {
            ZohoLiveChat.Chat.open()
            textCall.visibility = View.GONE
            textCall.text = "0"
            changeActiveIcon("4")
        }
    }



    // Returns true when tapping tab pos would change the screen. For example, with HomeFragment
    // current, checkFragment(0) is false and checkFragment(2) is true. 4 is always true, and any
    // other value is false.
    private fun checkFragment(pos: Int): Boolean {
        return when (pos) {
            0 -> currentFragment !is HomeFragment
            1 -> currentFragment !is MyAccountFragment
            2 -> currentFragment !is BasketFragment
            3 -> currentFragment !is OffersFragment
            4 -> true
            else -> false
        }
    }

    // On each press, a focused EditText loses focus and the keyboard hides if the touch falls
    // outside the field.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view is EditText) {
                val outRect = Rect()
                view.getGlobalVisibleRect(outRect)
                // The field's rect is in screen coordinates, so it is compared with rawX and rawY
                // rather than view-local x and y.
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    view.clearFocus()
                    hideKeyboard(this)
                }
            }
        }
        // An exception thrown while dispatching is swallowed, and the event is reported as not
        // consumed.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }

    // Back is handled entirely here. The default behaviour runs only in the exit case, and with no
    // fragments back does nothing.
    override fun onBackPressed() {
        if (supportFragmentManager.fragments.isNotEmpty()) {
            // Exits the whole task when home is on top, or when Glide's
            // SupportRequestManagerFragment is on top with at most two fragments. For example,
            // [HomeFragment, SupportRequestManagerFragment] has size 2 and exits.
            if (supportFragmentManager.fragments.last() is HomeFragment || (supportFragmentManager.fragments.last() is SupportRequestManagerFragment && supportFragmentManager.fragments.size <= 2)) {
                finishAffinity()
                super.onBackPressed()
                currentFragment = null
                supportFragmentManager.fragments.clear()
            } else {
                if (currentFragment == null) {
                    return
                }
                // A tracked fragment that the manager no longer lists makes back a no-op, which
                // avoids removing something already gone.
                if (!supportFragmentManager.fragments.contains(currentFragment)) {
                    return
                }
                // Pops the tracked fragment, then treats the last fragment the manager lists as
                // current and re-highlights its tab. Fragments outside the four tab types keep the
                // icons unchanged.
                removeFragment(this, currentFragment!!)
                currentFragment = supportFragmentManager.fragments.last()
                when (currentFragment) {
                    is HomeFragment -> changeActiveIcon("0")
                    is MyAccountFragment -> changeActiveIcon("1")
                    is BasketFragment -> changeActiveIcon("2")
                    is OffersFragment -> changeActiveIcon("3")
                }
            }
        }
    }

    // Highlights tab "0" to "4": home, account, cart, offers, support. The chosen tab takes the
    // market colour in grocery mode and backgroundButtons otherwise. All others get the newVictor
    // tint and zambezi text, and any other string changes nothing.
    fun changeActiveIcon(num: String) {
        when (num) {
            "0" -> {
                // Every branch also swaps the cart icon, ic_shopping_bag in grocery mode and
                // ic_cart otherwise, so the icon follows App.market on each tab change.
                if (App.market) {
                    imageHome.setColorFilter(ContextCompat.getColor(this, R.color.market))
                    textHome.setTextColor(ContextCompat.getColor(this, R.color.market))
                    imageCart.setImageResource(R.drawable.ic_shopping_bag)
                } else {
                    imageHome.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    textHome.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    imageCart.setImageResource(R.drawable.ic_cart)
                }
                // The four tabs that are not chosen are reset explicitly. Each branch must reset
                // exactly the tabs it does not highlight.
                imageAccount.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCart.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageBasket.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCall.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                textEditYourProfile.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textBasket.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textOrders.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textCustomerSupport.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
            }
            "1" -> {
                if (App.market) {
                    imageAccount.setColorFilter(ContextCompat.getColor(this, R.color.market))
                    textEditYourProfile.setTextColor(ContextCompat.getColor(this, R.color.market))
                    imageCart.setImageResource(R.drawable.ic_shopping_bag)
                } else {
                    imageAccount.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    textEditYourProfile.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    imageCart.setImageResource(R.drawable.ic_cart)
                }
                imageHome.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCart.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageBasket.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCall.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                textHome.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textBasket.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textOrders.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textCustomerSupport.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
            }
            "2" -> {
                if (App.market) {
                    imageCart.setColorFilter(ContextCompat.getColor(this, R.color.market))
                    textBasket.setTextColor(ContextCompat.getColor(this, R.color.market))
                    imageCart.setImageResource(R.drawable.ic_shopping_bag)
                } else {
                    imageCart.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    textBasket.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    imageCart.setImageResource(R.drawable.ic_cart)
                }
                imageHome.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageAccount.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageBasket.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCall.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                textHome.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textEditYourProfile.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textOrders.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textCustomerSupport.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
            }
            "3" -> {
                if (App.market) {
                    imageBasket.setColorFilter(ContextCompat.getColor(this, R.color.market))
                    textOrders.setTextColor(ContextCompat.getColor(this, R.color.market))
                    imageCart.setImageResource(R.drawable.ic_shopping_bag)
                } else {
                    imageBasket.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    textOrders.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    imageCart.setImageResource(R.drawable.ic_cart)
                }
                imageHome.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageAccount.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCart.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCall.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                textHome.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textEditYourProfile.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textBasket.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textCustomerSupport.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
            }
            "4" -> {
                // The support tab, highlighted when the chat is opened.
                if (App.market) {
                    imageCall.setColorFilter(ContextCompat.getColor(this, R.color.market))
                    textCustomerSupport.setTextColor(ContextCompat.getColor(this, R.color.market))
                    imageCart.setImageResource(R.drawable.ic_shopping_bag)
                } else {
                    imageCall.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    textCustomerSupport.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.backgroundButtons
                        )
                    )
                    imageCart.setImageResource(R.drawable.ic_cart)
                }
                imageHome.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageAccount.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageCart.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                imageBasket.setColorFilter(ContextCompat.getColor(this, R.color.newVictor))
                textHome.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textEditYourProfile.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textBasket.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
                textOrders.setTextColor(ContextCompat.getColor(this, R.color.zambezi))
            }
        }
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    // Registers the push token for this device with the backend
    private fun sendNotification(refreshedToken: String) {
        var disposable: Disposable? = null
        // ANDROID_ID identifies this device to the backend alongside the token, the fixed platform
        // "ANDROID" and the stored language.
        val androidId = Settings.Secure.getString(this.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the Hawk write happens.
        disposable = ApiService.Factory.create()
            .setToken(SendNotificationModel(refreshedToken, "ANDROID", androidId, Hawk.get("Lang", "ar")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                when (it.message) {
                    "success" -> {
                        // Only "success" clears the stored token. Any other reply or error keeps
                        // it, so onCreate resends it next launch.
                        Hawk.put("FCMTOKEN", "")
                    }
                    else -> {
                        disposable?.dispose()
                    }
                }
                // The subscription disposes itself after one reply or an error, since the call
                // yields a single response.
                disposable?.dispose()
            }, {
                disposable?.dispose()
            })
    }

    // Routes an app link by its path. Query parameters may be missing and are passed on as null,
    // and a null intent or data falls to "Not Found", which matches no branch.
    private fun handleAppLink(intent: Intent?) {
        val appLinkData: Uri? = intent?.data
        when (appLinkData?.path ?: "Not Found") {
            "/share/branch" -> {
                val branchId = appLinkData?.getQueryParameter("branch_id")
                val fragment = RestaurantFragment().newInstance(branchId)
                addFragment(this, R.id.content_frame, fragment, "RestaurantFragment")
                currentFragment = fragment
            }

            "/share/dish" -> {
                val branchId = appLinkData?.getQueryParameter("branch_id")
                val dishId = appLinkData?.getQueryParameter("dish_id")
                val extras = Bundle()
                extras.putString("id", dishId)
                extras.putString("BranchId", branchId)
                val orderIntent = Intent(this, OrderActivity::class.java)
                orderIntent.flags = (0)
                orderIntent.putExtras(extras)
                startActivity(orderIntent)
            }

            "/share/coupon" -> {
                // coupon_code is handed to OffersFragment, and currentFragment is set before the
                // fragment is added.
                val couponCode = appLinkData?.getQueryParameter("coupon_code")
                offersFragment = OffersFragment().newInstance(false, true, couponCode)
                currentFragment = offersFragment
                addFragment(this, R.id.content_frame, offersFragment!!, "offersFragment")
            }

            "/share/basket" -> {
                // Needs initViews to have set basketFragment, which onCreate guarantees before
                // this runs.
                addFragment(this, R.id.content_frame, basketFragment!!, "BasketFragment")
                currentFragment = basketFragment
            }

            "/share/branchlist" -> {
                addFragment(
                    this,
                    content_frame.id,
                    restaurantsFragment!!,
                    "RestaurantsFragment"
                )
                currentFragment = restaurantsFragment
            }
        }
    }

    // Fetches the bottom-bar summary and fills the cart-total strip and the offers badge. The
    // request disposes itself after the reply or an error, and a network error changes nothing on
    // screen.
    fun getNav() {
        var disposable: Disposable? = null
        disposable =
            ApiService.Factory.create().getNav().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged().subscribe({
                    when (it.message) {
                        "success" -> {
                            // Only one cart strip is ever visible: the market one in grocery mode,
                            // the regular one otherwise. The other is always hidden.
                            if (App.market) {
                                // Only the exact string "0 TL" counts as empty. Any other value is
                                // shown as the total.
                                if (it.data?.cart_total == "0 TL") {
                                    ll_am_container_market.visibility = View.GONE
                                } else {
                                    ll_am_container_market.visibility = View.VISIBLE
                                    tv_am_price_market.text = it.data?.cart_total.toString()
                                }
                                ll_am_container.visibility = View.GONE
                            } else {
                                if (it.data?.cart_total == "0 TL") {
                                    ll_am_container.visibility = View.GONE
                                } else {
                                    ll_am_container.visibility = View.VISIBLE
                                    tv_am_price.text = it.data?.cart_total.toString()

                                }
                                ll_am_container_market.visibility = View.GONE
                            }
                            // An offers count of 0 hides the badge. Otherwise the count is shown,
                            // for example 2 shows "2".
                            if (it.data?.offers_count != 0) {
                                navOffer.visibility = View.VISIBLE
                                navOffer.text = it.data?.offers_count.toString()

                            } else navOffer.visibility = View.GONE
                        }
                        else -> {
                            // The five listed session errors log the user out, "validation_error"
                            // shows its own message, and any other error shows the generic
                            // message.
                            when (it.errors?.global) {
                                "user_not_defined" -> logout(this)
                                "token_invalid" -> logout(this)
                                "token_expired" -> logout(this)
                                "token_not_provided" -> logout(this)
                                "this_account_does_not_exist" -> logout(this)
                                "validation_error" -> showToast(
                                    this,
                                    this.resources.getString(R.string.validation_error)
                                )
                                else -> showToast(
                                    this, this.resources.getString(R.string.someError)
                                )
                            }
                        }
                    }
                    disposable?.dispose()
                }, {
                    disposable?.dispose()
                })
    }
}
