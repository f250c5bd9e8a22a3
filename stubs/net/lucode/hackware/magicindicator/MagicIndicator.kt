// Stand-in for the MagicIndicator library (not served from the registry): holds a navigator and
// forwards the pager's page selections to it.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var position = 0

    var navigator: CommonNavigator? = null
        set(value) {
            field?.let(::removeView)
            field = value
            value?.let {
                addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                it.onPageSelected(position)
            }
        }

    fun onPageSelected(position: Int) {
        this.position = position
        navigator?.onPageSelected(position)
    }
}
