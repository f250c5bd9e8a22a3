// Stand-in for the MagicIndicator library (not served from the registry): the navigator's parts.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

abstract class CommonNavigatorAdapter {

    internal var host: CommonNavigator? = null

    abstract fun getCount(): Int

    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    abstract fun getIndicator(context: Context): IPagerIndicator?

    fun notifyDataSetChanged() {
        host?.notifyDataSetChanged()
    }
}

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
}

interface IPagerIndicator {
    /** The selected title now spans [left] to [right]. */
    fun onTargetChanged(left: Int, right: Int)
}
