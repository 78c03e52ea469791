// Stand-in for Google Play services SMS Retriever (com.google.android.gms.auth.api.phone): Play services cannot run here.
package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** Starting a listen succeeds; no SMS ever arrives here, so no broadcast follows. */
class SmsRetrieverClient internal constructor(val context: Context) {
    fun startSmsRetriever(): Task<Void?> = started()

    fun startSmsUserConsent(senderPhoneNumber: String?): Task<Void?> = started()

    private fun started() = TaskCompletionSource<Void?>().apply { setResult(null) }.task
}

object SmsRetriever {
    @JvmStatic
    fun getClient(context: Context) = SmsRetrieverClient(context)
}
