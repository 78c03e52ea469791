// Stand-in for the Facebook SDK core (com.facebook): it would report to Facebook's servers.
package com.facebook

import android.content.Context

object FacebookSdk {
    private var context: Context? = null

    internal fun sdkInitialize(context: Context) {
        this.context = context.applicationContext
    }

    /** The application context, known once AppEventsLogger.activateApp has run. */
    @JvmStatic
    fun getApplicationContext(): Context =
        checkNotNull(context) { "The Facebook SDK has not been initialized: call AppEventsLogger.activateApp first" }
}
