// Stand-in for aakira's ExpandableLayout (com.github.aakira.expandablelayout): not served by the registry.
package com.github.aakira.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

interface ExpandableLayoutListener {
    fun onAnimationStart()

    fun onAnimationEnd()

    fun onPreOpen()

    fun onPreClose()

    fun onOpened()

    fun onClosed()
}

/**
 * A RelativeLayout that opens to show its children and closes to take no room, telling its
 * listener each step; it starts open.
 */
class ExpandableRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private var listener: ExpandableLayoutListener? = null
    val isExpanded get() = visibility == VISIBLE

    fun setListener(listener: ExpandableLayoutListener?) {
        this.listener = listener
    }

    fun expand() = move(true)

    fun collapse() = move(false)

    fun toggle() = move(!isExpanded)

    private fun move(open: Boolean) {
        val l = listener
        l?.onAnimationStart()
        if (open) l?.onPreOpen() else l?.onPreClose()
        visibility = if (open) VISIBLE else GONE
        if (open) l?.onOpened() else l?.onClosed()
        l?.onAnimationEnd()
    }
}
