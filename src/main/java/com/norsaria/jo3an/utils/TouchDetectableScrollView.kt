/*
 * Reports scroll direction and reaching the bottom to a single optional listener. With no listener
 * set, scroll changes only reach the superclass.
 */
package com.norsaria.jo3an.utils

import android.content.Context
import android.util.AttributeSet

import androidx.core.widget.NestedScrollView

/**
 * A scroll view that reports scrolling up, scrolling down and reaching the bottom of its child.
 */
class TouchDetectableScrollView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {

    interface OnMyScrollChangeListener {
        fun onScrollUp()
        fun onScrollDown()
        fun onBottomReached()
    }

    private var myScrollChangeListener: OnMyScrollChangeListener? = null

    fun setMyScrollChangeListener(listener: OnMyScrollChangeListener) {
        myScrollChangeListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val listener = myScrollChangeListener ?: return
        // An unchanged vertical offset, such as a purely horizontal scroll, reports neither
        // direction.
        if (t > oldt) listener.onScrollDown() else if (t < oldt) listener.onScrollUp()
        val child = getChildAt(childCount - 1) ?: return
        // With child bottom 2000, height 800 and scrollY 1200, the difference is 0, so bottom is
        // reported. It is reported again on every scroll change while there.
        if (child.bottom - (height + scrollY) <= 0) listener.onBottomReached()
    }
}
