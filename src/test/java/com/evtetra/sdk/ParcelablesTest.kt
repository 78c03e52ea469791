/*
 * Robolectric tests that parcel round trips keep both a value's class and its contents.
 */
package com.evtetra.sdk

import android.os.Parcel
import android.os.Parcelable
import com.evtetra.sdk.base.EvteTraError
import com.evtetra.sdk.ui.uimodel.CountryUiModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParcelablesTest {

    /** Writes the value with its class name, as Android does, and reads it back through its CREATOR. */
    private fun roundTrip(value: Parcelable): Any? {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        // A sentinel written after the value shows the reader consumed exactly what the writer
        // wrote; a misaligned read would not return 42.
        parcel.writeInt(42)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<Parcelable>(javaClass.classLoader)
        assertEquals("the next value in the parcel", 42, parcel.readInt())
        parcel.recycle()
        return back
    }

    @Test
    fun everyErrorComesBackAsItsOwnClassWithItsMessage() {
        // Takes the nested classes of EvteTraError that are subclasses of it.
        val errors = EvteTraError::class.java.declaredClasses
            .filter { EvteTraError::class.java.isAssignableFrom(it) }
        // Prefers a constructor taking one String, falling back to a no-argument one. A class with
        // neither is dropped.
        val built = errors.mapNotNull { cls ->
            val withMessage = cls.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(String::class.java)) }
            val none = cls.constructors.firstOrNull { it.parameterCount == 0 }
            (withMessage?.newInstance("m-" + cls.simpleName) ?: none?.newInstance()) as EvteTraError?
        }
        // Requires at least 21 built errors, so a reflection search that finds few classes fails.
        assert(built.size > 20)
        for (error in built) {
            val back = roundTrip(error) as EvteTraError
            assertEquals(error.javaClass, back.javaClass)
            assertEquals(error.message, back.message)
        }
    }

    @Test
    fun countryComesBackEqual() {
        // The comparison relies on CountryUiModel's equals.
        val country = CountryUiModel("TR", "+90", "Türkiye", true, false, "https://flags/tr.png")
        assertEquals(country, roundTrip(country))
    }
}
