// Stand-in for Google Play services Credentials (com.google.android.gms.auth.api.credentials): Play services cannot run here.
package com.google.android.gms.auth.api.credentials

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/** A picked account or phone number; [id] is the number. */
class Credential(val id: String?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(id)

    override fun describeContents() = 0

    companion object {
        const val EXTRA_KEY = "com.google.android.gms.credentials.Credential"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Credential> {
            override fun createFromParcel(parcel: Parcel) = Credential(parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Credential>(size)
        }
    }
}

class HintRequest private constructor(val isPhoneNumberIdentifierSupported: Boolean) {
    class Builder {
        private var phone = false

        fun setPhoneNumberIdentifierSupported(supported: Boolean): Builder = apply { phone = supported }

        fun build() = HintRequest(phone)
    }
}

class CredentialsClient internal constructor(private val activity: Activity) {
    /**
     * No hint picker exists here: the intent is a broadcast nobody receives, so sending it shows
     * nothing and no result comes back, and the screen goes on as typed by hand.
     */
    fun getHintPickerIntent(request: HintRequest): PendingIntent {
        val intent = Intent(ACTION_HINT).setPackage(activity.packageName)
        return PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    private companion object {
        const val ACTION_HINT = "com.google.android.gms.auth.api.credentials.HINT"
    }
}

object Credentials {
    @JvmStatic
    fun getClient(activity: Activity) = CredentialsClient(activity)
}
