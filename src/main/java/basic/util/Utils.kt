/*
 * View and resource helpers: an unlocked lazy, dp and sp to pixels, font loading, status bar
 * height and top padding.
 */
package basic.util

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat

/**
 * No synchronisation, so the value must be first read from a single thread.
 */
fun <T> simpleLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun View.dp2px(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

fun View.sp2px(sp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

fun loadTypeface(context: Context, fontRes: Int): Typeface? = ResourcesCompat.getFont(context, fontRes)

fun getStatusBarHeight(activity: Activity?): Int {
    val resources = activity?.resources ?: return 0
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    // Reads the framework's status_bar_height dimension; with no activity or no such resource the
    // result is 0.
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

fun View.getTopPadding() = paddingTop

fun View.setTopPadding(top: Int) = setPadding(paddingLeft, top, paddingRight, paddingBottom)
