// Stand-in for the EvteTra SDK's generated VkFragmentNoProviderBinding (com.evtetra.sdk.databinding): a sign-in service that cannot be reached here.
package com.evtetra.sdk.databinding

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.evtetra.sdk.EvteTra

/** The no-provider screen, built in code: a title, a message and a close button, in the SDK theme. */
class VkFragmentNoProviderBinding private constructor(
    val root: LinearLayout,
    val tvTitle: TextView,
    val tvMessage: TextView,
    val btnClose: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): VkFragmentNoProviderBinding {
            // A generated binding inflates an XML layout, but here the views are built in code, so
            // the title, message and button have no text until something sets it.
            val context = inflater.context
            val theme = EvteTra.options?.theme
            val padding = (24 * context.resources.displayMetrics.density).toInt()
            val root = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                setBackgroundColor(Color.WHITE)
                isClickable = true
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            val title = TextView(context).apply {
                textSize = 20f
                setTextColor(Color.BLACK)
                gravity = Gravity.CENTER
            }
            val message = TextView(context).apply {
                setTextColor(Color.DKGRAY)
                gravity = Gravity.CENTER
                setPadding(0, padding / 2, 0, padding)
            }
            val close = Button(context).apply {
                if (theme != null) {
                    setBackgroundColor(theme.primaryColor)
                    setTextColor(theme.textColor)
                }
            }
            root.addView(title)
            root.addView(message)
            root.addView(close)
            if (attachToParent) container?.addView(root)
            return VkFragmentNoProviderBinding(root, title, message, close)
        }
    }
}
