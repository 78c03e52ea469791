// Stand-in for chauthai's SwipeRevealLayout (com.chauthai.swipereveallayout): not served by the registry.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * Two children: the first lies behind, the last on top. Swiping the top one from the drag edge
 * reveals the one behind; it stays open past half its width, else closes.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * In this stub the dragEdge layout attribute is never read, so the edge starts as left
     * whatever the XML says; the library takes it from its attributes, while here only setDragEdge
     * changes it.
     */
    private var dragEdge = DRAG_EDGE_LEFT
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f
    private var dragging = false

    private val mainView get() = getChildAt(childCount - 1)
    private val secondaryView get() = getChildAt(0)
    private val revealWidth get() = if (childCount < 2) 0f else secondaryView.width.toFloat()
    val isOpened get() = childCount >= 2 && mainView.translationX != 0f

    fun setDragEdge(edge: Int) {
        dragEdge = edge
        close(false)
        requestLayout()
    }

    fun open(animation: Boolean) = slideTo(if (dragEdge == DRAG_EDGE_LEFT) revealWidth else -revealWidth, animation)

    fun close(animation: Boolean) = slideTo(0f, animation)

    private fun slideTo(x: Float, animation: Boolean) {
        if (childCount < 2) return
        mainView.animate().cancel()
        if (animation) mainView.animate().translationX(x).start() else mainView.translationX = x
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount < 2) return
        val view = secondaryView
        val x = if (dragEdge == DRAG_EDGE_LEFT) paddingLeft else width - paddingRight - view.measuredWidth
        view.layout(x, view.top, x + view.measuredWidth, view.bottom)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(event)
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - downX)
                if (dx > touchSlop && dx > abs(event.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (childCount < 2) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(event)
            MotionEvent.ACTION_MOVE -> {
                val x = startTranslation + event.x - downX
                mainView.translationX =
                    if (dragEdge == DRAG_EDGE_LEFT) x.coerceIn(0f, revealWidth) else x.coerceIn(-revealWidth, 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                if (abs(mainView.translationX) > revealWidth / 2) open(true) else close(true)
            }
        }
        return true
    }

    private fun startTouch(event: MotionEvent) {
        downX = event.x
        downY = event.y
        startTranslation = if (childCount < 2) 0f else mainView.translationX
        dragging = false
    }

    companion object {
        const val DRAG_EDGE_LEFT = 1
        const val DRAG_EDGE_RIGHT = 2
    }
}
