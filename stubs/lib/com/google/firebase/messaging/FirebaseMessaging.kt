// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): Firebase's Play-services-based parts cannot run here.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class FirebaseMessaging private constructor() {
    /** The token of this install, made once and kept. */
    val token: Task<String>
        get() = TaskCompletionSource<String>().apply { setResult(FirebaseApp.installToken()) }.task

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** A push: its data payload. */
class RemoteMessage(val data: Map<String, String>)

/**
 * Receives pushes and token changes as service starts: a MESSAGING_EVENT intent's string extras
 * become a RemoteMessage; a NEW_TOKEN intent passes its "token" extra to onNewToken.
 */
abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        when (intent?.action) {
            ACTION_MESSAGING_EVENT -> onMessageReceived(RemoteMessage(
                extras?.keySet()?.mapNotNull { key -> extras.getString(key)?.let { key to it } }?.toMap() ?: emptyMap()
            ))
            ACTION_NEW_TOKEN -> extras?.getString("token")?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
    }
}
