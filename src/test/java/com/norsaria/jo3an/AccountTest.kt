/*
 * Tests app start and sign-in. It covers what a start does with a stored user (analytics,
 * Intercom, EvteTra), splash routing with location permission and GPS state, the phone and code
 * screens, the lockout after wrong codes, the resend timer, the legal pages, the language switch
 * and the verification SDK screen. The result helper lets a test answer an activity's request
 * directly, without the other screen running. Every test gets a new Phone, which @After stops.
 */
package com.norsaria.jo3an

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.google.android.gms.auth.api.credentials.Credential
import com.evtetra.sdk.EvteTra
import com.google.firebase.analytics.FirebaseAnalytics
import com.norsaria.jo3an.account.AccountActivity
import com.norsaria.jo3an.account.activation.ActivationActivity
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.Pager.PageActivity
import com.norsaria.jo3an.splash.SplashActivity
import com.norsaria.jo3an.utils.getUser
import com.orhanobut.hawk.Hawk
import io.intercom.android.sdk.Intercom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

internal fun Activity.result(requestCode: Int, resultCode: Int, data: Intent?) {
    // onActivityResult is protected, so it is called by reflection. The Int arguments are given as
    // the primitive int class, because the lookup matches the method signature exactly. data may
    // be null.
    ReflectionHelpers.callInstanceMethod<Any>(this, "onActivityResult",
        ClassParameter.from(Int::class.javaPrimitiveType, requestCode),
        ClassParameter.from(Int::class.javaPrimitiveType, resultCode), ClassParameter.from(Intent::class.java, data))
}

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    /**
     * Opens the Account tab as a guest and taps "Log in", which leads to AccountActivity's phone
     * entry.
     */
    private fun toSignIn() = phone.start().tap("imageAccount").tapText("Log in")

    @Test
    fun startIdentifiesAStoredUserClearsARefusedTokenAndLeavesAGuestAnonymous() {
        phone.signIn()
        val analytics = FirebaseAnalytics.getInstance(phone.app)
        // The analytics id is cleared first, so the equality after the restart shows that onCreate
        // set it.
        analytics.setUserId(null)
        (phone.app as App).onCreate()
        phone.settle()
        assertEquals(getUser()!!.id, analytics.userId)
        // The phone property holds the number as "(+90) " followed by the ten digits used at
        // sign-in.
        assertEquals("(+90) 5321234567", analytics.userProperties["Phone_Number"])
        assertEquals(getUser()!!.id, Intercom.client().registration?.userAttributes?.userId)
        assertEquals(Intercom.Visibility.GONE, Intercom.client().launcherVisibility)
        assertTrue(EvteTra.options!!.withNid)
        // An empty token counts as refused: the next start clears the stored user.
        Hawk.put("Token", "")
        (phone.app as App).onCreate()
        phone.settle()
        assertNull(getUser())
        (phone.app as App).onCreate()
        assertTrue(Intercom.client().isUnidentifiedUser)
    }

    @Test
    fun aSignedInUsersSplashOpensHomeAfterTheDelayWithoutTakingTheLocation() {
        phone.signIn()
        // Latitude is removed, so the null check at the end shows that the splash did not store a
        // location.
        Hawk.delete("Latitude")
        // Launching with the launcher intent starts at SplashActivity, as tapping the icon would.
        phone.launch(phone.app.packageManager.getLaunchIntentForPackage(phone.app.packageName)!!, null, -1)
        assertTrue(phone.activity is SplashActivity)
        // The splash is still showing after launch and moves to MainActivity within the 2500 ms
        // waited here.
        phone.settle(2500)
        assertTrue(phone.activity is MainActivity)
        assertNull(Hawk.get<String>("Latitude"))
    }

    @Test
    fun aDeniedLocationPermissionShowsTheAppsDialog() {
        shadowOf(phone.app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        phone.start()
        val splash = phone.activity!!
        // Robolectric only records the request, so the test answers it itself with a denial.
        val asked = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        phone.settle()
        // The expected text comes from the app's string resource, so the check holds in any
        // locale.
        phone.texts().let { assertTrue(it.toString(), splash.getString(R.string.allowing_us_access_to_the_address) in it) }
    }

    @Test
    fun gpsOffOpensTheLocationSettingsAndTurningItOnGoesHome() {
        shadowOf(phone.app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val out = ByteArrayOutputStream()
        val console = System.out
        // The settings intent's action is searched for in what the start printed. Standard output
        // is therefore captured, and the finally block always restores the console.
        System.setOut(PrintStream(out, true))
        try { phone.start() } finally { System.setOut(console) }
        assertTrue(out.toString(), "android.settings.LOCATION_SOURCE_SETTINGS" in out.toString())
        assertTrue(phone.activity is SplashActivity)
        shadowOf(phone.app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        // Location is turned on before the settings screen "returns", so this result lets the
        // splash continue to MainActivity.
        phone.activity!!.result(1002, Activity.RESULT_OK, null)
        phone.settle()
        assertTrue(phone.activity is MainActivity)
    }

    @Test
    fun thePhoneFieldWarnsWhenEmptyOrShortAndTakesAPickedNumber() {
        toSignIn().tap("cl_aa_send")
        phone.texts().let { assertTrue(it.toString(), "(toast) Phone number is required" in it) }
        // Five digits are too short. The screen reports the error with a toast and stays on
        // AccountActivity.
        phone.type("phone2", "53212").tap("cl_aa_send")
        phone.texts().let { assertTrue(it.toString(), "(toast) Invalid phone number" in it) }
        assertTrue(phone.activity is AccountActivity)
        // The hint picker answers with a number; the ten digits after its first '0' fill the field.
        phone.activity!!.result(101, Activity.RESULT_OK, Intent().putExtra(Credential.EXTRA_KEY, Credential("+905551234567")))
        // rawText is the field's value without the mask characters.
        assertEquals("5551234567", (phone.find("phone2") as MaskedEditText).rawText)
    }

    @Test
    fun theCodeBoxesMoveFocusAndAnEmptyBoxIsRefused() {
        toSignIn().type("phone2", "5321234567").tap("cl_aa_send")
        // Typing one digit moves the focus to the next box.
        phone.type("code1", "1")
        assertTrue(phone.find("code2").hasFocus())
        // With boxes two to four empty, the code is refused with a toast.
        phone.tap("loginOrRegister")
        phone.texts().let { assertTrue(it.toString(), "(toast) Invalid code" in it) }
        phone.tap("backTophone")
        assertTrue(phone.activity is AccountActivity)
    }

    @Test
    fun afterFiveWrongCodesTheNumberIsLockedOut() {
        toSignIn().type("phone2", "5321234567").tap("cl_aa_send")
        val right = phone.backend.lastSmsCode("(+90) 5321234567")
        // The first digit is chosen to differ from the real code's first digit, so every code
        // typed below is wrong. For example, a real code starting with 1 gets a typed 2.
        val wrong = if (right[0] == '1') "2" else "1"
        "${wrong}00".forEachIndexed { i, d -> phone.type("code${i + 1}", d.toString()) }
        // Each entry in the fourth box completes a code. The five tries use last digits 0 to 4,
        // and all are refused as incorrect.
        repeat(5) { phone.type("code4", "$it") }
        phone.texts().let { assertTrue(it.toString(), "(toast) The code is not correct" in it) }
        // The sixth wrong code trips the lockout, and no user is stored.
        phone.type("code4", "9")
        phone.texts().let { assertTrue(it.toString(), "(toast) You have exceeded the allowed number of attempts, try again later" in it) }
        assertNull(getUser())
    }

    @Test
    fun afterTheCountdownTheCodeCanBeResent() {
        toSignIn().type("phone2", "5321234567").tap("cl_aa_send")
        // Advancing the main looper 182 seconds runs the countdown out, and the timer text turns
        // into the resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(182))
        assertEquals("Resend code", (phone.find("timerText") as TextView).text.toString())
        phone.tap("resendCode")
        phone.texts().let { assertTrue(it.toString(), "(toast) The code was resent successfully" in it) }
        // After a resend the timer shows a new countdown. The pattern accepts minute 02 or 03, for
        // example "02:59", so the check does not depend on how far a second has ticked.
        assertTrue(Regex("0[23]:\\d\\d").matches((phone.find("timerText") as TextView).text))
    }

    @Test
    fun theLegalLinksOpenTheirPagesAndSkipOpensHome() {
        toSignIn().tap("privacy")
        assertTrue(phone.activity is PageActivity)
        assertEquals("Privacy policy", (phone.find("titleName") as TextView).text.toString())
        // The page body reaches the WebView through loadDataWithBaseURL, so the shadow's record of
        // that call holds the text.
        assertTrue(shadowOf(phone.activity!!.findViewById<WebView>(R.id.pageContent)).lastLoadDataWithBaseURL.data.contains("We keep your phone number"))
        phone.tap("back").tap("terms")
        assertEquals("Terms of use", (phone.find("titleName") as TextView).text.toString())
        // textView31 skips sign-in and opens MainActivity.
        phone.tap("back").tap("textView31")
        assertTrue(phone.activity is MainActivity)
    }

    @Test
    fun aPageThatCannotLoadSaysThereIsNoInternet() {
        toSignIn()
        // Nothing answers at this address. The page keeps an empty title, and a toast reports no
        // connection.
        BaseApi.url = "http://127.0.0.1:9/api/"
        phone.tap("privacy")
        assertTrue((phone.find("titleName") as TextView).text.isEmpty())
        phone.texts().let { assertTrue(it.toString(), "(toast) No internet connection" in it) }
    }

    @Test
    fun switchingLanguageRestartsSignInInThatLanguageAndResendsTheToken() {
        toSignIn().tap("change_language")
        phone.tapText("Türkçe")
        // The chosen language is stored under Lang, and AccountActivity is rebuilt with Turkish
        // texts.
        assertEquals("tr", Hawk.get<String>("Lang"))
        assertTrue(phone.activity is AccountActivity)
        phone.texts().let { assertTrue(it.toString(), "Kodu gönder" in it) }
        // The push token is sent to the backend again, carrying "tr" as its second value.
        assertEquals("tr", phone.backend.pushToken("5e1f0c2a9b7d4e31")[1])
        phone.tap("change_language").tapText("Türkçe")
        // Picking the language already in use leaves a dialog on screen.
        assertTrue(phone.dialog != null)
    }

    @Test
    fun theVerificationSdkShowsItsNoProviderScreenAndClosingItLeavesSignInUsable() {
        // cardView4 opens the verification SDK, which shows its own screen when it has no
        // provider.
        toSignIn().tap("cardView4")
        phone.texts().let { assertTrue(it.toString(), "Verification unavailable" in it) }
        phone.tapText("Close")
        phone.texts().let { assertFalse(it.toString(), "Verification unavailable" in it) }
        // Once that screen is closed, the ordinary SMS path still reaches ActivationActivity.
        phone.type("phone2", "5321234567").tap("cl_aa_send")
        assertTrue(phone.activity is ActivationActivity)
    }
}
