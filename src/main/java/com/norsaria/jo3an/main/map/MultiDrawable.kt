/*
 * Combines up to four drawables into one tile by drawing each into a clipped, shifted or
 * half-scaled part of this drawable's bounds. One drawable draws unchanged. Two fill the left and
 * right halves. Three put the first on the left and the rest in the right quadrants. Four or more
 * form a 2x2 grid, and any extras are not drawn. The children's bounds are never set here. Alpha
 * and color filter calls have no effect.
 */
package com.norsaria.jo3an.main.map

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import java.util.ArrayList

class MultiDrawable(drawables: ArrayList<Drawable?>) : Drawable() {
    private val mDrawables: ArrayList<Drawable?>
    override fun draw(canvas: Canvas) {
        if (mDrawables.size == 1) {
            val d: Drawable? = mDrawables[0]
            d?.draw(canvas)
            return
        }
        val width: Int = bounds.width()
        val height: Int = bounds.height()
        canvas.save()
        canvas.clipRect(0, 0, width, height)
        if (mDrawables.size == 2 || mDrawables.size == 3) {
            canvas.save()
            canvas.clipRect(0, 0, width / 2, height)
            // For width 100 the clip keeps 0..50 and the shift is -25, so a child spanning 0..100
            // shows its middle part, 25..75.
            canvas.translate((-width / 4).toFloat(), 0f)
            mDrawables[0]?.draw(canvas)
            canvas.restore()
        }
        if (mDrawables.size == 2) {
            canvas.save()
            canvas.clipRect(width / 2, 0, width, height)
            canvas.translate((width / 4).toFloat(), 0f)
            mDrawables[1]?.draw(canvas)
            canvas.restore()
        } else {
            canvas.save()
            canvas.scale(0.5f, 0.5f)
            // After the half scale, translating by width moves the drawing by width/2 on screen.
            // For width 100 that is 50, which places the child in the top-right quadrant.
            canvas.translate(width.toFloat(), 0f)
            mDrawables[1]?.draw(canvas)
            canvas.translate(0f, height.toFloat())
            mDrawables[2]?.draw(canvas)
            canvas.restore()
        }
        if (mDrawables.size >= 4) {
            canvas.save()
            canvas.scale(0.5f, 0.5f)
            mDrawables[0]?.draw(canvas)
            canvas.translate(0f, height.toFloat())
            mDrawables[3]?.draw(canvas)
            canvas.restore()
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    init {
        mDrawables = drawables
    }
}
