// Stand-in for Firebase core (com.google.firebase): Firebase's Play-services-based parts cannot run here.
package com.google.firebase

import android.app.Application
import android.content.Context
import java.util.UUID

/** The running application, found the way Firebase's start-up provider would have stored it. */
internal object FirebaseApp {
    val context: Context
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Application

    /** The push token of this install: made on first use and kept in the app's preferences. */
    @Synchronized
    fun installToken(): String {
        val prefs = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        return prefs.getString("token", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("token", it).apply()
        }
    }
}
