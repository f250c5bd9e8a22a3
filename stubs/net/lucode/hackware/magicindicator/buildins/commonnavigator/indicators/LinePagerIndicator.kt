// Stand-in for the MagicIndicator library (not served from the registry): a line at the foot of
// the selected title, as wide as the title or, with MODE_EXACTLY, lineWidth.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    var mode = MODE_MATCH_EDGE
    var lineWidth = 0f
    var lineHeight = 0f
    var roundRadius = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var targetLeft = 0f
    private var targetRight = 0f

    fun setColors(vararg colors: Int) {
        paint.color = colors[0]
    }

    override fun onTargetChanged(left: Int, right: Int) {
        targetLeft = left.toFloat()
        targetRight = right.toFloat()
        invalidate()
    }

    /** The line's left and right edges. */
    fun lineBounds(): Pair<Float, Float> = if (mode == MODE_EXACTLY) {
        val center = (targetLeft + targetRight) / 2
        center - lineWidth / 2 to center + lineWidth / 2
    } else {
        targetLeft to targetRight
    }

    override fun onDraw(canvas: Canvas) {
        val (left, right) = lineBounds()
        canvas.drawRoundRect(left, height - lineHeight, right, height.toFloat(), roundRadius, roundRadius, paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_EXACTLY = 2
    }
}
