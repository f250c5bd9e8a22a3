/*
 * Builds the pager titles and the line indicator for a MagicIndicator and keeps them in step with
 * a ViewPager. createNavigator gives each title the current skin's colours and a larger selected
 * size. bindIndicator passes page selections on to the indicator and to an optional callback.
 */
package index.widget

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import basic.util.dp2px
import basic.util.sp2px
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import skin.SkinManager

/** A title that takes the selected colour and text size (pixels) while its page is selected. */
class ColorTitleView(context: Context) : TextView(context), IPagerTitleView {

    var normalColor = Color.GRAY
    var selectedColor = Color.BLACK
    /**
     * Sizes are held in pixels, converted from sp once here.
     */
    var normalTextSize = sp2px(15f)
    var selectedTextSize = sp2px(15f)

    init {
        gravity = Gravity.CENTER
        dp2px(10f).toInt().let { setPadding(it, 0, it, 0) }
    }

    override fun onSelected(index: Int, totalCount: Int) = show(selectedColor, selectedTextSize)

    override fun onDeselected(index: Int, totalCount: Int) = show(normalColor, normalTextSize)

    private fun show(color: Int, size: Float) {
        setTextColor(color)
        // The unit is pixels because the stored sizes are already converted; the default unit, sp,
        // would scale them a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}

/** Forwards [pager]'s page selections to [indicator], then to [onSelected]; starts with the current page. */
fun bindIndicator(indicator: MagicIndicator, pager: ViewPager, onSelected: ((Int) -> Unit)? = null) {
    val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            indicator.onPageSelected(position)
            onSelected?.invoke(position)
        }
    }
    pager.addOnPageChangeListener(listener)
    // The pager reports no selection for the page already showing, so one call here brings the
    // indicator and the callback in line with it.
    listener.onPageSelected(pager.currentItem)
}

/** Sets on [indicator] a navigator of [titles] in the skin's colours; a tapped title goes to [onClick]. */
fun createNavigator(indicator: MagicIndicator, titles: List<String>, onClick: (Int) -> Unit): CommonNavigator {
    val navigator = CommonNavigator(indicator.context)
    navigator.adapter = object : CommonNavigatorAdapter() {
        override fun getCount() = titles.size

        override fun getTitleView(context: Context, index: Int) = ColorTitleView(context).apply {
            // The skin is read when each title is made, so a later skin change does not recolour
            // titles built earlier.
            val skin = SkinManager.getInstance().currentSkin
            normalColor = skin.getColor(3)
            selectedColor = skin.getColor(2)
            // Only the selected size grows, to 18sp; unselected titles keep the 15sp default.
            selectedTextSize = sp2px(18f)
            text = titles[index]
            setOnClickListener { onClick(index) }
        }

        override fun getIndicator(context: Context) = LinePagerIndicator(context).apply {
            setColors(SkinManager.getInstance().currentSkin.getColor(1))
            // MODE_EXACTLY draws the line at lineWidth, 20dp, whatever the width of the title.
            mode = LinePagerIndicator.MODE_EXACTLY
            lineWidth = dp2px(20f)
            lineHeight = dp2px(3f)
        }
    }
    indicator.navigator = navigator
    return navigator
}
