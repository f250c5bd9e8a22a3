// Stand-in for the MagicIndicator library (not served from the registry): the adapter's titles in a
// row, with its indicator under the selected one.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * Unlike the library's navigator, which keeps its titles in a horizontal scroll view and moves its
 * indicator as the pager scrolls, this stub keeps a fixed row and moves the indicator only when a
 * page is selected.
 */
class CommonNavigator(context: Context) : FrameLayout(context) {

    private val titles = LinearLayout(context)
    private var indicator: IPagerIndicator? = null
    private var selected = 0

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            value?.host = this
            notifyDataSetChanged()
        }

    init {
        addView(titles, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
    }

    /** Makes the titles and the indicator anew from the adapter. */
    fun notifyDataSetChanged() {
        val adapter = adapter ?: return
        titles.removeAllViews()
        (indicator as? View)?.let(::removeView)
        for (i in 0 until adapter.getCount()) {
            titles.addView(adapter.getTitleView(context, i) as View, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        }
        indicator = adapter.getIndicator(context)?.also { addView(it as View, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) }
        onPageSelected(selected)
    }

    fun onPageSelected(position: Int) {
        selected = position
        for (i in 0 until titles.childCount) {
            val title = titles.getChildAt(i) as IPagerTitleView
            if (i == position) title.onSelected(i, titles.childCount) else title.onDeselected(i, titles.childCount)
        }
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        titles.getChildAt(selected)?.let { indicator?.onTargetChanged(titles.left + it.left, titles.left + it.right) }
    }
}
