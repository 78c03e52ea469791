/*
 * Robolectric tests of phone sign-in, going from the account icon through Log in and number entry
 * to the activation screen, then typing a code digit by digit. The backend records the code it
 * sent, and phone.backend.lastSmsCode reads it back by the formatted number. A right code signs
 * the user in with a Bearer token in Hawk, and a wrong one leaves no user.
 */
package com.norsaria.jo3an

import com.norsaria.jo3an.account.activation.ActivationActivity
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.getUser
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    /**
     * The number is typed without a country code; the backend keys it as "(+90) 5321234567", so
     * the app adds the prefix.
     */
    private fun toCodeScreen(number: String) {
        phone.start().tap("imageAccount").tapText("Log in")
        phone.type("phone2", number).tap("cl_aa_send")
        assertTrue(phone.activity is ActivationActivity)
    }

    /** The last digit submits the code by itself. */
    private fun enter(code: String) = code.forEachIndexed { i, digit -> phone.type("code${i + 1}", digit.toString()) }

    @Test
    fun theCodeTheBackendSentSignsTheUserIn() {
        toCodeScreen("5321234567")
        enter(phone.backend.lastSmsCode("(+90) 5321234567"))
        assertTrue(phone.activity is MainActivity)
        assertEquals("(+90) 5321234567", getUser()?.phone_number)
        assertTrue(Hawk.get<String>("Token").startsWith("Bearer "))
    }

    @Test
    fun aWrongCodeIsRefusedAndNobodyIsSignedIn() {
        toCodeScreen("5321234567")
        val right = phone.backend.lastSmsCode("(+90) 5321234567")
        // Uses 1111 unless that is the right code, in which case it uses 2222, so the code entered
        // is always wrong.
        enter(if (right == "1111") "2222" else "1111")
        assertTrue(phone.activity is ActivationActivity)
        val texts = phone.texts()
        assertTrue(texts.toString(), "(toast) The code is not correct" in texts)
        assertNull(getUser())
    }
}
