/*
 * Holds one country's dialing and display data for the UI, parcelled by hand so it can be passed
 * between Android components. writeToParcel and CREATOR.createFromParcel must handle the same six
 * fields in the same order, or values land in the wrong properties.
 */
package com.evtetra.sdk.ui.uimodel

import android.os.Parcel
import android.os.Parcelable

data class CountryUiModel(
    val countryCode: String,
    val phoneCode: String,
    val title: String,
    val inbound: Boolean,
    val flashCall: Boolean,
    val flagImageUrl: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(countryCode)
        parcel.writeString(phoneCode)
        parcel.writeString(title)
        // Booleans are stored as ints, 1 or 0; createFromParcel treats any non-zero int as true.
        parcel.writeInt(if (inbound) 1 else 0)
        parcel.writeInt(if (flashCall) 1 else 0)
        parcel.writeString(flagImageUrl)
    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CountryUiModel> {
        /**
         * The !! calls throw if a string slot holds null, which writeToParcel never writes because
         * every String property is non-null.
         */
        override fun createFromParcel(parcel: Parcel): CountryUiModel {
            // Fields are read in the same order writeToParcel writes them
            return CountryUiModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CountryUiModel?> {
            return arrayOfNulls(size)
        }
    }
}
