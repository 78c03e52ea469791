// Stand-in for Zoho SalesIQ's live chat (com.zoho.livechat.android): a vendor's support chat that cannot be reached here.
package com.zoho.livechat.android

import android.app.Application
import android.content.Context
import android.content.Intent
import com.zoho.livechat.android.exception.InvalidVisitorIDException
import com.zoho.livechat.android.listeners.NotificationListener
import com.zoho.livechat.android.listeners.SalesIQChatListener
import com.zoho.livechat.android.ui.ChatActivity

enum class MbedableComponent { CHAT, FAQ }

/** A conversation as the listeners see it. */
class VisitorChat(val chatId: String?, val unreadCount: Int)

/** Keeps the visitor the app registers; no agent is reachable, so there are never unread messages. */
object ZohoLiveChat {
    internal var application: Application? = null
    var visitorId: String? = null
        private set

    @JvmStatic
    @Throws(InvalidVisitorIDException::class)
    fun registerVisitor(id: String?) {
        visitorId = id
    }

    object Chat {
        val hiddenComponents = mutableSetOf<MbedableComponent>()
        private var chatLanguage: String? = null
        internal var chatListener: SalesIQChatListener? = null
        val language get() = chatLanguage

        @JvmStatic
        fun setVisibility(component: MbedableComponent, visible: Boolean) {
            if (visible) hiddenComponents.remove(component) else hiddenComponents.add(component)
        }

        @JvmStatic
        fun setListener(listener: SalesIQChatListener?) {
            chatListener = listener
        }

        @JvmStatic
        fun setLanguage(language: String?) {
            chatLanguage = language
        }

        /** Opens the chat screen over the app. */
        @JvmStatic
        fun open() {
            val context = checkNotNull(application) { "ZohoSalesIQ.init has not run" }
            context.startActivity(Intent(context, ChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    object Visitor {
        val details = linkedMapOf<String, String?>()

        @JvmStatic
        fun setEmail(email: String?) {
            details["email"] = email
        }

        @JvmStatic
        fun setName(name: String?) {
            details["name"] = name
        }

        @JvmStatic
        fun setContactNumber(number: String?) {
            details["contactNumber"] = number
        }
    }

    object Notification {
        var pushToken: String? = null
            private set
        private var listener: NotificationListener? = null

        @JvmStatic
        fun setListener(listener: NotificationListener?) {
            this.listener = listener
        }

        @JvmStatic
        fun getBadgeCount() = 0

        @JvmStatic
        fun enablePush(token: String?, testDevice: Boolean) {
            pushToken = token
        }

        /** No SalesIQ server sends pushes here, so no payload is a chat message to show. */
        @JvmStatic
        fun handle(context: Context, extras: Map<String, String>, icon: Int) {
        }
    }
}
