// Stand-in for Firebase Instance ID (com.google.firebase.iid): Firebase's Play-services-based parts cannot run here.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp

class InstanceIdResult internal constructor(val id: String, val token: String)

/** The same per-install token as FirebaseMessaging. */
class FirebaseInstanceId private constructor() {
    val instanceId: Task<InstanceIdResult>
        get() {
            val token = FirebaseApp.installToken()
            return TaskCompletionSource<InstanceIdResult>().apply {
                setResult(InstanceIdResult(token.take(11), token))
            }.task
        }

    fun getToken(): String? = FirebaseApp.installToken()

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}
