// Stand-in for Google Play services common.api (com.google.android.gms.common.api): Play services cannot run here.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentSender
import android.provider.Settings

/** A failed Play services call, with its status code. */
open class ApiException(val statusCode: Int, message: String?) : Exception("$statusCode: $message")

/** A failure the user can fix in Android's location settings. */
class ResolvableApiException(statusCode: Int, message: String?) : ApiException(statusCode, message) {

    /** Opens the location-source settings screen; its result comes back under [requestCode]. */
    @Throws(IntentSender.SendIntentException::class)
    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        try {
            activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
        } catch (e: ActivityNotFoundException) {
            throw IntentSender.SendIntentException(e)
        }
    }
}
