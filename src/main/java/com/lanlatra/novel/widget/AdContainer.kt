/*
 * Hosts a single child, typically ad content, and shrinks it uniformly when it is wider than the
 * space this container is given. Measuring lets the child take up to the full screen width and any
 * height, then compares that width with this container's width spec. If the child is too wide,
 * both scales are set to the ratio and the container reports the scaled size. Layout then shifts
 * the child so its scaled, centre-pivoted image sits at the container's top left. Children after
 * the first are neither measured nor laid out.
 */
package com.lanlatra.novel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import core.lib.basic.util.ScreenUtils

class AdContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) {
            return
        }

        val view = getChildAt(0)

        val left: Int
        val top: Int

        val width = view.measuredWidth
        val height = view.measuredHeight

        // A scaled child is offset by half of its scaled overflow
        if (view.scaleX != 1f) {
            // Scaling with the default centre pivot pulls the content inward, so the negative
            // offset undoes that; a 1080x300 child scaled by 2/3 gets left -180 and top -50.
            left = ((view.measuredWidth * view.scaleX - view.measuredWidth) / 2).toInt()
            top = ((view.measuredHeight * view.scaleY - view.measuredHeight) / 2).toInt()
        } else {
            left = 0
            top = 0
        }

        // Subtracting this.left and this.top from l and t makes the position relative to this
        // container rather than its parent.
        view.layout(l - this.left + left, t - this.top + top, l - this.left + left + width, t - this.top + top + height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val childWidthSpec = View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(context), View.MeasureSpec.AT_MOST)
        val childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

        val view = getChildAt(0)

        view.measure(childWidthSpec, childHeightSpec)

        val measuredSizeWidth = MeasureSpec.getSize(widthMeasureSpec)

        // A 1080x300 child in a 720 px width spec gets scale 0.667 and the container measures
        // 720x200.
        if (view.measuredWidth > measuredSizeWidth) {
            val measuredSizeHeight = view.measuredHeight
            view.scaleX = measuredSizeWidth / view.measuredWidth.toFloat()
            view.scaleY = view.scaleX
            setMeasuredDimension(measuredSizeWidth, (view.scaleY * measuredSizeHeight).toInt())
        } else {
            // Scale is reset here so a child that shrank earlier returns to full size once it
            // fits.
            view.scaleX = 1f
            view.scaleY = 1f
            setMeasuredDimension(view.measuredWidth, view.measuredHeight)
        }
    }
}
