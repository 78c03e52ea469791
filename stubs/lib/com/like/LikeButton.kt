// Stand-in for jd-alexander's LikeButton (com.like): not served by the registry.
package com.like

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 * A round toggle: red when liked, grey when not. A tap flips it and tells the listener; setting
 * [isLiked] in code does not.
 */
class LikeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val dot = GradientDrawable().apply { shape = GradientDrawable.OVAL }
    private var listener: OnLikeListener? = null

    var isLiked = false
        set(value) {
            field = value
            dot.setColor(if (value) Color.rgb(229, 57, 53) else Color.rgb(189, 189, 189))
            contentDescription = if (value) "Liked" else "Like"
        }

    init {
        val size = (32 * resources.displayMetrics.density).toInt()
        addView(View(context).apply { background = dot }, LayoutParams(size, size, Gravity.CENTER))
        isLiked = false
        setOnClickListener {
            isLiked = !isLiked
            if (isLiked) listener?.liked(this) else listener?.unLiked(this)
        }
    }

    fun setOnLikeListener(likeListener: OnLikeListener?) {
        listener = likeListener
    }
}
