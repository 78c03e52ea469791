// Stand-in for Google Play services location settings (com.google.android.gms.location): Play services cannot run here.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class LocationRequest private constructor() {
    private var mPriority = PRIORITY_BALANCED_POWER_ACCURACY
    private var mInterval = 3_600_000L
    private var mFastestInterval = 600_000L

    val priority get() = mPriority
    val interval get() = mInterval
    val fastestInterval get() = mFastestInterval

    fun setPriority(priority: Int): LocationRequest = apply { mPriority = priority }

    fun setInterval(millis: Long): LocationRequest = apply { mInterval = millis }

    fun setFastestInterval(millis: Long): LocationRequest = apply { mFastestInterval = millis }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create() = LocationRequest()
    }
}

class LocationSettingsRequest private constructor(
    val locationRequests: List<LocationRequest>,
    val alwaysShow: Boolean
) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()
        private var alwaysShow = false

        fun addLocationRequest(request: LocationRequest): Builder = apply { requests.add(request) }

        fun setAlwaysShow(show: Boolean): Builder = apply { alwaysShow = show }

        fun build() = LocationSettingsRequest(requests.toList(), alwaysShow)
    }
}

class LocationSettingsResponse internal constructor(val isGpsUsable: Boolean)

object LocationSettingsStatusCodes {
    const val RESOLUTION_REQUIRED = 6
    const val SETTINGS_CHANGE_UNAVAILABLE = 8502
}

/** Checks Android's own location settings: GPS for high accuracy, else any provider. */
class SettingsClient internal constructor(private val context: Context) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val source = TaskCompletionSource<LocationSettingsResponse>()
        Handler(Looper.getMainLooper()).post {
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            val needsGps = request.locationRequests.any { it.priority == LocationRequest.PRIORITY_HIGH_ACCURACY }
            if (gps || (!needsGps && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                source.setResult(LocationSettingsResponse(gps))
            } else {
                // When location is off, this fails with a ResolvableApiException, as in Play
                // services. Resolving it here opens Android's location settings screen instead of
                // the in-app dialog. SETTINGS_CHANGE_UNAVAILABLE never arises.
                source.setException(
                    ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off")
                )
            }
        }
        return source.task
    }
}

object LocationServices {
    @JvmStatic
    fun getSettingsClient(activity: Activity) = SettingsClient(activity)
}
