// Stand-in for Zoho SalesIQ listeners (com.zoho.livechat.android.listeners): a vendor's support chat that cannot be reached here.
package com.zoho.livechat.android.listeners

import com.zoho.livechat.android.VisitorChat

interface InitListener {
    fun onInitSuccess()

    fun onInitError(errorCode: Int, errorMessage: String?)
}

fun interface NotificationListener {
    fun onBadgeChange(count: Int)
}

interface SalesIQChatListener {
    fun handleChatOpened(visitorChat: VisitorChat?)

    fun handleChatReOpened(visitorChat: VisitorChat?)

    fun handleChatAttended(visitorChat: VisitorChat?)

    fun handleChatClosed(visitorChat: VisitorChat?)

    fun handleChatMissed(visitorChat: VisitorChat?)

    fun handleFeedback(visitorChat: VisitorChat?)

    fun handleRating(visitorChat: VisitorChat?)

    fun handleChatViewClose(s: String?)

    fun handleChatViewOpen(s: String?)
}
