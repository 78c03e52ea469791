// Stand-in for Zoho SalesIQ's chat screen (com.zoho.livechat.android.ui): a vendor's support chat that cannot be reached here.
package com.zoho.livechat.android.ui

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.zoho.livechat.android.ZohoLiveChat

/** A plain chat screen: a title, a note that no agent is reachable, and a close button. */
class ChatActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        layout.addView(TextView(this).apply {
            text = "Support chat"
            textSize = 20f
        })
        layout.addView(TextView(this).apply {
            text = "No support agent can be reached right now."
        })
        layout.addView(Button(this).apply {
            text = "Close"
            setOnClickListener { finish() }
        })
        setContentView(layout)
        ZohoLiveChat.Chat.chatListener?.handleChatViewOpen(ZohoLiveChat.visitorId)
    }

    override fun onDestroy() {
        ZohoLiveChat.Chat.chatListener?.handleChatViewClose(ZohoLiveChat.visitorId)
        super.onDestroy()
    }
}
