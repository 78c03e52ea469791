/*
 * One Robolectric test of launch: the splash runs, MainActivity opens, the location is saved in
 * Hawk, and home fills from the backend.
 */
package com.norsaria.jo3an

import com.norsaria.jo3an.main.MainActivity
import com.orhanobut.hawk.Hawk
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    @Test
    fun splashStoresTheGuestsLocationAndOpensHomeFilledFromTheBackend() {
        phone.start()
        assertTrue(phone.activity is MainActivity)
        // The latitude is stored as a string; the map tests expect the camera to start at this
        // same value.
        assertEquals("40.9903", Hawk.get<String>("Latitude"))
        val texts = phone.texts()
        // The special offers, the food types and the nearby restaurants come from the backend's data.
        assertTrue(texts.toString(), listOf("Classic Burger", "Burger", "Pide House").all { it in texts })
    }
}
