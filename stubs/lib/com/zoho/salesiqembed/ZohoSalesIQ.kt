// Stand-in for Zoho SalesIQ (com.zoho.salesiqembed): a vendor's support chat that cannot be reached here.
package com.zoho.salesiqembed

import android.app.Application
import com.zoho.commons.InitConfig
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.listeners.InitListener

object ZohoSalesIQ {
    var isLauncherShown = true
        private set

    /** Keeps the application so that the chat screen can be opened later; no server is contacted. */
    @JvmStatic
    fun init(application: Application, appKey: String, accessKey: String, initConfig: InitConfig?, listener: InitListener?) {
        ZohoLiveChat.application = application
        listener?.onInitSuccess()
    }

    @JvmStatic
    fun showLauncher(show: Boolean) {
        isLauncherShown = show
    }
}
