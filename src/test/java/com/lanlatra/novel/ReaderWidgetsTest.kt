/*
 * Robolectric tests for two reader widgets built without an activity: the auto-page menu (speed
 * steps, page mode, exit) and AdContainer's scaling of a child that is too wide. laidOut measures
 * a view with width at most 1080 and unbounded height, then lays it out at that size. The speed,
 * page mode and auto-page flag live in singletons (AutoPageSwitcher, ReaderSettingManager), so a
 * menu built later shows the choices made in an earlier one.
 */
package com.lanlatra.novel

import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.ImageView
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.novel.modules.reader.pagewidget.PageMode
import com.lanlatra.novel.modules.reader.widget.AutoReaderLayout
import com.lanlatra.novel.modules_reader.R
import com.lanlatra.novel.widget.AdContainer
import core.lib.reader.ui.view.auto.flip.AutoPageSwitcher
import core.lib.reader.ui.view.page.PageLoader
import core.lib.reader.ui.view.page.setting.ReaderSettingManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class ReaderWidgetsTest : AppTest() {

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * The page loader is assigned before laidOut.
     */
    private fun autoMenu() = AutoReaderLayout(context, Robolectric.buildAttributeSet().build()).apply { mPageLoader = PageLoader() }.laidOut()

    /**
     * The layout pass gives the children positions and makes RecyclerViews bind their holders,
     * which the tests look up by position.
     */
    private fun <V : View> V.laidOut() = apply {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    @Test
    fun autoMenuStepsSpeedSetsModeAndExits() {
        val menu = autoMenu()
        val label = menu.findViewById<TextView>(R.id.tv_textsize)
        // The label starts at 12. Eight taps give 18, so one step per tap, and the speed is the
        // label divided by 10 (1.8).
        assertEquals("12", label.text)
        repeat(8) { menu.findViewById<View>(R.id.tv_big).performClick() }
        assertEquals("18", label.text)
        assertEquals(1.8f, AutoPageSwitcher.instance.getSpeed(), 0.001f)
        // Nine steps down from 18 would give 9, but the label stops at 10.
        repeat(9) { menu.findViewById<View>(R.id.tv_small).performClick() }
        assertEquals("10", label.text)

        val mode1 = menu.findViewById<TextView>(R.id.tv_mode1).apply { performClick() }
        // The mode chosen with the quick button shows as the selected row in a new menu's list.
        assertEquals(mode1.text, autoMenu().findViewById<View>(R.id.rv_page_mode).all<TextView>().single { it.isSelected }.text)
        menu.findViewById<View>(R.id.tv_mode2).performClick()
        assertEquals(PageMode.SLIDE, ReaderSettingManager.getInstance().getPageMode())
        assertTrue(menu.findViewById<View>(R.id.tv_mode2).isSelected)
        assertFalse(menu.findViewById<View>(R.id.tv_mode1).isSelected)
        val again = autoMenu()
        assertTrue(again.findViewById<View>(R.id.tv_mode2).isSelected)
        val list = again.findViewById<RecyclerView>(R.id.rv_page_mode)
        // Position 2 is the row the test expects to be selected after tv_mode2 chose SLIDE.
        assertTrue(list.findViewHolderForAdapterPosition(2)!!.itemView.isSelected)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(PageMode.SIMULATION, ReaderSettingManager.getInstance().getPageMode())
        // Lays the menu out again after the selection changed, before the list's rows are tapped
        // again.
        again.laidOut()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(PageMode.SLIDE, ReaderSettingManager.getInstance().getPageMode())

        var heard: Any? = null
        // Exit turns auto paging off and passes "stop" to otherListener.
        AutoPageSwitcher.instance.setAutoPageEnabled(true)
        again.otherListener = { heard = it }
        again.findViewById<View>(R.id.tv_exit_auto_switch_page).performClick()
        assertFalse(AutoPageSwitcher.instance.isAutoPageEnabled())
        assertEquals("stop", heard)
    }

    private fun container(childWidth: Int, childHeight: Int) = AdContainer(context).apply {
        // A ShapeDrawable with an intrinsic size makes the ImageView measure at exactly childWidth
        // by childHeight.
        addView(ImageView(context).apply { setImageDrawable(ShapeDrawable().apply { intrinsicWidth = childWidth; intrinsicHeight = childHeight }) })
    }.laidOut()

    @Test
    fun adContainerScalesAWideChildDown() {
        // At mdpi 1dp is 1px, so the screen is 1440px wide.
        RuntimeEnvironment.setQualifiers("w1440dp-h900dp-mdpi")
        val wide = container(1200, 600)
        // 1200x600 does not fit in 1080: the container takes 1080 and keeps the ratio (600 × 0.9 =
        // 540).
        assertEquals(1080 to 540, wide.measuredWidth to wide.measuredHeight)
        val child = wide.getChildAt(0)
        // The child keeps its width and is scaled by 1080/1200 = 0.9.
        assertEquals(0.9f, child.scaleX, 0.001f)
        // Scaling pivots on the centre by default, so left + width × (1 − 0.9) / 2 is where the
        // scaled child's left edge lands, which is 0.
        assertEquals(0f, child.left + child.width * (1 - child.scaleX) / 2, 0.5f)
        // With room for 1440 the child fits, so it is measured at full size and its scale returns
        // to 1.
        wide.measure(MeasureSpec.makeMeasureSpec(1440, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        assertEquals(1200 to 600, wide.measuredWidth to wide.measuredHeight)
        assertEquals(1f, child.scaleX, 0f)

        // A child narrower than the limit keeps its size and sits at left 0.
        val narrow = container(800, 300)
        assertEquals(800 to 300, narrow.measuredWidth to narrow.measuredHeight)
        assertEquals(0, narrow.getChildAt(0).left)

        val empty = AdContainer(context)
        // Without a child, the container takes the exact sizes it is given.
        empty.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(70, MeasureSpec.EXACTLY))
        assertEquals(500 to 70, empty.measuredWidth to empty.measuredHeight)
    }
}
