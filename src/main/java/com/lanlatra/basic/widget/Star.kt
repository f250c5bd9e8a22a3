/*
 * A small-style rating bar of five stars moving in half steps; setMark sets its rating.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RatingBar

/** Five rating stars, in halves. */
class Star @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.ratingBarStyleSmall) :
    RatingBar(context, attrs, defStyleAttr) {

    init {
        numStars = 5
        stepSize = 0.5f
    }

    fun setMark(mark: Float) {
        rating = mark
    }
}
