// Stand-in for Facebook deferred app links (com.facebook.applinks): it would ask Facebook's servers.
package com.facebook.applinks

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

class AppLinkData private constructor(val targetUri: Uri?) {

    fun interface CompletionHandler {
        fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?)
    }

    companion object {
        /** No link server is reachable: answers, on the main looper, that there is no deferred link. */
        @JvmStatic
        fun fetchDeferredAppLinkData(context: Context, applicationId: String?, completionHandler: CompletionHandler) {
            Handler(Looper.getMainLooper()).post { completionHandler.onDeferredAppLinkDataFetched(null) }
        }
    }
}
