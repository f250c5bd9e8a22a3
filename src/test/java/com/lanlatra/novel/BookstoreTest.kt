/*
 * Exercises the bookstore tab against API data. It covers the order of the gender pages under the
 * reading preference, title sizes and skin colours, each page's sections, the routes that taps
 * open, and what a re-tap of the bottom bar item does. Pages are opened through openBookstore,
 * which waits for a known book. Routes are read from RouteRecorder, which is installed before
 * every test.
 */
package com.lanlatra.novel

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.novel.widget.BannerIndicator
import basic.pref.PrefManager
import bookstore.classify.ClassifyFragment
import com.lanlatra.basic.widget.Star
import com.lanlatra.novel.modules.index.widget.RecommendItemContainer
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.sharebean.ReadingPref
import com.lanlatra.novel.sharebean.SimpleNovelBean
import com.youth.banner.Banner
import index.bookstore.ui.BookstoreChildFragment
import index.bookstore.ui.BookstoreFragment
import index.widget.ColorTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import skin.Skin
import skin.SkinManager
import java.time.Duration

class BookstoreTest : AppTest() {

    @Before
    fun recordRoutes() = RouteRecorder.install()

    private lateinit var fragment: BookstoreFragment

    /**
     * Waiting for a book title, not just the page, ensures the asynchronous load has landed.
     */
    private fun openBookstore(book: String = "万古剑尊") {
        launchMain().openTab(1)
        fragment = main.get().pagerAdapter.bookstoreFragment
        waitUntil(book) { book in child().requireView().texts() }
    }

    private fun child() = fragment.getPagerAdapter().getCurrentFragment() as BookstoreChildFragment

    private fun titles() = fragment.getIndicator().all<ColorTitleView>()

    /**
     * Converts with the fragment's own display metrics, so expected sizes match the pixels the
     * views report.
     */
    private fun px(unit: Int, value: Float) = TypedValue.applyDimension(unit, value, fragment.resources.displayMetrics)

    private fun lastRoute() = RouteRecorder.routes.last()

    @Test
    fun genderPagesFollowTitlesPreferenceAndSkin() {
        // Preference 2 must reverse the title order and give the first page gender 2.
        PrefManager.getInstance().put(ReadingPref(2))
        openBookstore("凤临天下")
        assertEquals(listOf("女生", "男生"), titles().map { it.text.toString() })
        assertEquals(2, child().gender)
        assertEquals(px(TypedValue.COMPLEX_UNIT_SP, 21f), titles()[0].textSize)
        assertEquals(px(TypedValue.COMPLEX_UNIT_SP, 15f), titles()[1].textSize)
        // The bounds of the indicator line must span exactly 20dp.
        val (left, right) = fragment.getIndicator().all<LinePagerIndicator>()[0].lineBounds()
        assertEquals(px(TypedValue.COMPLEX_UNIT_DIP, 20f), right - left)

        titles()[1].performClick()
        waitUntil("the boys' books") { "万古剑尊" in child().requireView().texts() }
        // Changing the preference while the page is open must reorder the titles and the page
        // genders at once.
        PrefManager.getInstance().put(ReadingPref(1))
        assertEquals(listOf("男生", "女生"), titles().map { it.text.toString() })
        assertEquals(1, (fragment.getPagerAdapter().getItem(0) as BookstoreChildFragment).gender)

        assertEquals(Color.BLACK, titles()[0].currentTextColor)
        // Changing the skin must recolour titles that are already on screen.
        SkinManager.getInstance().changeSkin(Skin.DARK)
        assertEquals(Color.WHITE, titles()[0].currentTextColor)

        fragment.getSearchView().performClick()
        assertEquals("/search/my_search", lastRoute().path)

        // After the activity is destroyed, a preference change must no longer reach the presenter.
        // Its first gender stays R.string.boys, which follows from the preference 1 set earlier.
        val presenter = fragment.getPresenter()
        main.destroy()
        PrefManager.getInstance().put(ReadingPref(2))
        assertEquals(R.string.boys, presenter.genders[0])
    }

    @Test
    fun pageShowsTheGendersSections() {
        openBookstore()
        val list = child().getRecyclerView()
        val banner = list.all<Banner<*, *>>()[0]
        assertEquals(3, banner.realCount)
        assertEquals(Skin.LIGHT.getColor(5), (banner.indicator as BannerIndicator).indicatorConfig.selectedColor)
        val texts = list.texts()
        assertTrue(texts.containsAll(listOf("推荐", "新书", "完结", "排行", "人气男频", "更多", "青锋", "9.4分")))
        assertEquals(4.5f, list.all<Star>()[0].rating)
        // The rows with ids rv_final and rv_new sit at positions 5 and 7; they must show no stars
        // and no blank text.
        for ((position, id) in listOf(5 to R.id.rv_final, 7 to R.id.rv_new)) {
            list.scrollToPosition(position)
            // Rows off screen are only created once scrolled to, so the test waits for each one.
            waitUntil("row $position") { list.findViewById<View>(id) != null }
            val row = list.findViewById<View>(id)
            assertTrue(row.all<Star>().isEmpty() && row.all<TextView>().none { it.text.isEmpty() })
        }

        list.scrollToPosition(9)
        waitUntil("recommends") { list.all<RecommendItemContainer>().size == 3 }
        val rows = list.all<RecommendItemContainer>()
        assertEquals(View.GONE, rows[2].getChildAt(1).visibility)
        // The recommend rows must be 90 percent of the screen width, truncated as toInt does.
        assertEquals((fragment.resources.displayMetrics.widthPixels * 0.9f).toInt(), rows[0].width)

        val refresh = child().getSwipeRefreshLayout()
        // The refresh listener is private, so reflection fetches it to start a refresh as a swipe
        // would. The listener itself must then set the refreshing state.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(refresh.isRefreshing)
        waitUntil("reload") { !refresh.isRefreshing }
    }

    @Test
    fun clicksOpenRoutesAndClassify() {
        openBookstore()
        val list = child().getRecyclerView()
        val book = list.all<TextView>().first { it.text == "万古剑尊" }
        // The title's text view has no click listener of its own, so the nearest view above it
        // that has one is clicked.
        generateSequence(book as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        assertEquals("/bookstore/book_detail", lastRoute().path)
        // The book detail route must carry both the id and the whole bean as extras.
        assertEquals("m01", lastRoute().extras.getString("book_id"))
        assertEquals("万古剑尊", (lastRoute().extras.getSerializable("book_detail") as SimpleNovelBean).bookName)

        fun click(id: Int) = list.findViewById<View>(id).performClick()
        click(R.id.tv_recommend)
        assertEquals(0, lastRoute().extras.getInt("index"))
        assertEquals(1, lastRoute().extras.getInt("gender"))
        click(R.id.tv_new)
        assertEquals("/bookstore/book_by_order_list", lastRoute().path)
        assertTrue(lastRoute().extras.getBoolean("is_new_novel"))
        click(R.id.tv_final)
        assertEquals("/bookstore/book_final", lastRoute().path)

        // Ranking opens no route. It switches the main pager to the classify tab, with gender 1
        // and its second left tab selected.
        click(R.id.tv_ranking)
        val activity = main.get()
        assertEquals(2, activity.viewPager.currentItem)
        val classify = activity.pagerAdapter.classifyFragment.getPagerAdapter().getCurrentFragment() as ClassifyFragment
        assertEquals(1, classify.gender)
        assertTrue(classify.leftTab2.isSelected)

        list.scrollToPosition(4)
        // Adapter position 4 holds the second section's title; its more button must route with
        // index 1.
        waitUntil("second title") { list.findViewHolderForAdapterPosition(4) != null }
        val title = list.findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals("经典完本", title.findViewById<TextView>(R.id.tv_title).text)
        title.findViewById<View>(R.id.tv_more).performClick()
        assertEquals(1, lastRoute().extras.getInt("index"))
    }

    @Test
    fun retapScrollsUpOrReloads() {
        // Refreshing a fragment that was never attached must not throw.
        BookstoreFragment().refreshCurrentPage()
        openBookstore()
        val list = child().getRecyclerView()
        val refresh = child().getSwipeRefreshLayout()
        val bookstoreItem = main.get().bottomNavBar.getChildAt(1)
        list.scrollBy(0, 3000)
        assertTrue(list.canScrollVertically(-1))
        // On a scrolled list, the first re-tap only scrolls back to the top and starts no refresh.
        bookstoreItem.performClick()
        waitUntil("top") { !list.canScrollVertically(-1) }
        assertFalse(refresh.isRefreshing)

        // A re-tap while already at the top starts a reload instead.
        bookstoreItem.performClick()
        assertTrue(refresh.isRefreshing)
        // After 400ms on the main looper the refresh is still running, so the reload takes longer
        // than that before it ends.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(refresh.isRefreshing)
        waitUntil("reload") { !refresh.isRefreshing }
    }
}
