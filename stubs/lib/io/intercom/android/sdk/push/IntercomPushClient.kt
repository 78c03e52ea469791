// Stand-in for Intercom's push client (io.intercom.android.sdk.push): a vendor's service that cannot be reached here.
package io.intercom.android.sdk.push

import android.app.Application
import io.intercom.android.sdk.Intercom

class IntercomPushClient {
    /** Intercom marks its pushes with receiver = intercom_sdk. */
    fun isIntercomPush(message: Map<String, String>) = message["receiver"] == "intercom_sdk"

    /** The pushes handed over are kept by the client; no conversation screen exists here. */
    fun handlePush(application: Application, message: Map<String, String>) {
        Intercom.client().receivedPushes.add(message.toMap())
    }

    fun sendTokenToIntercom(application: Application, token: String) {
        Intercom.client().pushToken = token
    }
}
