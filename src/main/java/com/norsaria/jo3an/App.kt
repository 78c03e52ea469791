/*
 * Application subclass that runs at process start: it sets up local storage, toasts, analytics,
 * theme, the support-chat and identity-check SDKs, and Intercom. If a user is stored, it asks the
 * API for that user and sends the profile to Firebase Analytics and Intercom. Otherwise it
 * registers an anonymous Intercom user. The request and its subscription are tied together through
 * the shared disposable, which each callback disposes.
 */
package com.norsaria.jo3an

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.norsaria.jo3an.account.activation.model.RegisterResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.initToastable
import com.orhanobut.hawk.Hawk
import com.evtetra.sdk.EvteTra
import com.evtetra.sdk.EvteTraOptions
import com.evtetra.sdk.EvteTraTheme
import com.zoho.commons.InitConfig
import com.zoho.salesiqembed.ZohoSalesIQ

import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class App : Application() {

    /**
     * Process-wide static state. The lateinit fields throw if read before something assigns them.
     */
    companion object {
        lateinit var context: Context
        var market = false
        lateinit var currentDisplayedActivity: AppCompatActivity
        /**
         * Holds the getUser subscription so its own callbacks can dispose it.
         */
        var disposable: Disposable? = null
    }

    override fun onCreate() {
        super.onCreate()

        // Hawk is set up first because getUserData later writes to it.
        Hawk.init(applicationContext).build()
        initToastable(this)

        //facebook init
        AppEventsLogger.activateApp(this)

        //light theme only
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        //zoho chat
        var initConfig = InitConfig()
        // The config carries these fonts into ZohoSalesIQ.init, so they must be set before that
        // call.
        initConfig.setFont(2, "font/effra_std.ttf")
        initConfig.setFont(1, "font/effra_std_rg.ttf")

        ZohoSalesIQ.init(this, "YOUR_ZOHO_APP_KEY", "YOUR_ZOHO_ACCESS_KEY", initConfig, null)
        // Hides the floating chat launcher.
        ZohoSalesIQ.showLauncher(false)

        //kyc init

        val primaryColor = ContextCompat.getColor(this, R.color.colorLiteGray) //Int
        // These three colours only feed the EvteTraTheme below.
        val primaryLightColor = ContextCompat.getColor(this, R.color.backgroundButtons) //Int
        val textOnPrimary = ContextCompat.getColor(this, R.color.white) //Int
        // EvteTraTheme takes text colour second and the light colour third, which is not the
        // order they are declared in.
        val options = EvteTraOptions(
                withNid = true,
                theme = EvteTraTheme(primaryColor, textOnPrimary, primaryLightColor, "Examplify"),
        )
        // Starts the identity-check SDK with NID capture enabled.
        EvteTra.init(this, options)

        // Must run before any Intercom.client() call below.
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID")
        // With a stored user, identification happens later, after the network reply and after
        // onCreate returns; without one, the anonymous registration happens right away.
        if (com.norsaria.jo3an.utils.getUser() != null) {
            getUserData()
        } else {
            Intercom.client().registerUnidentifiedUser()
        }
        // Runs in both branches and before any getUser reply arrives.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE)

    }

    override fun attachBaseContext(base: Context) {
        // Runs before onCreate, so the whole application context uses the locale chosen by
        // LocaleManager.
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    /**
     * Every field is read null-safely. String templates turn a null into the text "null", so a
     * missing phone_number is stored as "null" in Firebase. The Intercom custom attributes get the
     * raw values, nulls included.
     */
    private fun registerUser(user: RegisterResult.Data.User?) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        mFirebaseAnalytics.setUserId(user?.id)
        mFirebaseAnalytics.setUserProperty("Phone_Number", "${user?.phone_number}")
        mFirebaseAnalytics.setUserProperty("Country", "${user?.default_address?.country}")
        mFirebaseAnalytics.setUserProperty("City", "${user?.default_address?.city}")
        mFirebaseAnalytics.setUserProperty("Municipality", "${user?.default_address?.municipality}")
        mFirebaseAnalytics.setUserProperty("Mahale", "${user?.default_address?.neighborhood}")
        mFirebaseAnalytics.setUserProperty("User_Type", "${user?.paid_status}")
        mFirebaseAnalytics.setUserProperty("Paid_User_Type", "${user?.paid_type}")
        mFirebaseAnalytics.setUserProperty("Push_Notification_Status", "${user?.receive_notifications}")
        mFirebaseAnalytics.setUserProperty("Purchased_Count", "${user?.count_of_purchased_orders}")
        mFirebaseAnalytics.setUserProperty("Restaurant_Available", "${user?.restaurant_available}")
        mFirebaseAnalytics.setUserProperty("Sign_Up_Date", "${user?.sign_up_date}")


        // Set before registerIdentifiedUser so the hash goes with that registration.
        Intercom.client().setUserHash(user?.id)
        val userAttributes = UserAttributes.Builder()
                .withName("${user?.name}")
                .withUserId(user?.id)
                .withPhone("${user?.phone_number}")
                .withCustomAttributes(mutableMapOf(
                        Pair("Country", user?.default_address?.country),
                        Pair("City", user?.default_address?.city),
                        Pair("Municipality", user?.default_address?.municipality),
                        Pair("Mahale", user?.default_address?.neighborhood),
                        Pair("User_Type", user?.paid_status),
                        Pair("Paid_User_Type", user?.paid_type),
                        Pair("Push_Notification_Status", user?.receive_notifications),
                        Pair("Purchased_Count", user?.count_of_purchased_orders),
                        Pair("Restaurant_Available", user?.restaurant_available),
                        Pair("Sign_Up_Date", user?.sign_up_date)
                ))
                .build()

        // Wraps the attributes built above into the identified registration.
        val registration = Registration.create().withUserAttributes(userAttributes)
        Intercom.client().registerIdentifiedUser(registration)
    }

    private fun getUserData() {

        // Runs the request on the IO scheduler and handles results on the main thread.
        // distinctUntilChanged drops consecutive equal responses. Both callbacks dispose the
        // subscription, so at most one response is handled.
        disposable = ApiService.create().getUser().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged().subscribe(
                //onNext
                {
                    // Only the exact message "success" counts. Any other reply falls to the error
                    // branch.
                    if (it.message == "success") {
                        registerUser(it.data?.user)
                    } else {
                        if (it.errors != null) {
                            // Only this global error clears the stored Token and User. Other
                            // errors leave them in place.
                            if (it.errors?.global == "token_not_provided") {
                                Hawk.put("Token", null)
                                Hawk.put("User", null)
                            }
                        }
                    }
                    // Disposes from inside onNext, after the first response is handled.
                    disposable?.dispose()
                },
                //onError
                {
                    disposable?.dispose()
                })
    }

}
