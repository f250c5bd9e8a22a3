/*
 * Reads the screen width in pixels, and converts dp to whole pixels with the display's density,
 * truncating: 10dp at density 2.75 gives 27.5, which becomes 27.
 */
package core.lib.basic.util

import android.content.Context
import android.util.TypedValue
import android.view.View

object ScreenUtils {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
}

object DimensionUtils {
    fun dpToPx(view: View, dp: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.resources.displayMetrics).toInt()
}
