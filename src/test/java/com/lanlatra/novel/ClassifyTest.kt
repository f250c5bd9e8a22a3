/*
 * Robolectric tests for the classify tab of the main activity. They cover the gender pages and
 * their indicators, the three left tabs (category grid, ranking menu with a paged novel list, heat
 * tags), the error, empty and retry states, and the routes that clicks open. Each test opens the
 * tab through launchMain and openTab, then polls with waitUntil until the asynchronous answers
 * from the shared api server have been bound. Failures are forced by adding endpoint names to
 * api.failing. Navigation is checked through the postcards that RouteRecorder captures.
 */
package com.lanlatra.novel

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.reader.common.widget.StateView
import basic.pref.PrefManager
import bookstore.classify.ClassifyFragment
import bookstore.classify.ClassifyFragmentProvider
import com.lanlatra.novel.modules.bookstore.bean.CategoryTag
import com.lanlatra.novel.modules_bookstore.R
import com.lanlatra.novel.sharebean.ReadingPref
import index.widget.ColorTitleView
import novelapi.Menu
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import skin.Skin
import skin.SkinManager

class ClassifyTest : AppTest() {

    /**
     * Clears the recorded routes and registers the recorder before each test, so lastRoute() only
     * sees this test's navigations.
     */
    @Before
    fun recordRoutes() = RouteRecorder.install()

    @After
    fun resetApi() {
        // api is one lazy server shared by every test, so the failing names and the extra "vip"
        // menu added by failuresShowErrorsAndRetry must be removed, or they leak into later tests.
        api.failing.clear()
        api.catalogue.menus.removeAll { it.id == "vip" }
    }

    /**
     * Read through main on every use, so it follows whichever activity launchMain or recreate
     * produced last.
     */
    private val tab get() = main.get().pagerAdapter.classifyFragment

    private fun openClassify(): ClassifyFragment {
        // Bottom-nav index 2 is the classify tab; openTab waits until the pager shows it.
        launchMain().openTab(2)
        return page()
    }

    /**
     * Casts the pager's current page, so it throws ClassCastException if that page is not a
     * ClassifyFragment.
     */
    private fun page() = tab.getPagerAdapter().getCurrentFragment() as ClassifyFragment

    /** The state view's message, added after its content. */
    private fun messageView(state: StateView) = state.getChildAt(state.childCount - 1) as TextView

    /**
     * Null means the message view is hidden, that is, the state view shows its content rather than
     * a loading, error or empty text.
     */
    private fun message(state: StateView) = messageView(state).takeIf { it.visibility == View.VISIBLE }?.text

    private fun RecyclerView.row(position: Int): View {
        // Rows bind only after the adapter has items and a layout pass has run, so this polls; the
        // !! below cannot fail, because waitUntil either returned with a holder or failed its
        // 10-second assertion.
        waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * last() throws NoSuchElementException if nothing was routed yet.
     */
    private fun lastRoute() = RouteRecorder.routes.last()

    @Test
    fun genderPagesFollowPreferenceAndIndicators() {
        // Stored before launch, so the pages are built with gender 2 first and the first page gets
        // gender 2.
        PrefManager.getInstance().put(ReadingPref(2))
        openClassify()
        assertEquals(listOf("女生", "男生"), tab.getIndicator().all<ColorTitleView>().map { it.text.toString() })
        assertEquals(2, page().gender)
        assertEquals("女生", tab.getIndicatorText().text)
        // The second indicator selects pager item 1, whose page has gender 1.
        tab.getIndicator2().performClick()
        waitUntil { tab.getViewPager().currentItem == 1 }
        assertEquals("男生", tab.getIndicatorText().text)
        assertEquals(1, page().gender)

        SkinManager.getInstance().changeSkin(Skin.DARK)
        // After the skin change, the second title takes the dark skin's color 2.
        assertEquals(Skin.DARK.getColor(2), tab.getIndicator().all<ColorTitleView>()[1].currentTextColor)
        tab.findView(R.id.iv_search).performClick()
        assertEquals("/search/my_search", lastRoute().path)

        // The adapter's page order is fixed when it is created: after the activity is destroyed
        // and the preference set to 1, item 0 still has gender 2.
        main.destroy()
        PrefManager.getInstance().put(ReadingPref(1))
        assertEquals(2, (tab.getPagerAdapter().getItem(0) as ClassifyFragment).gender)
    }

    @Test
    fun selectPageShowsTheNamedCategory() {
        openClassify()
        // Gender 2 plus "popularity" selects the ranking tab (leftTab2) on the gender-2 page.
        tab.selectPage(2, "popularity")
        assertEquals(2, page().gender)
        assertTrue(page().leftTab2.isSelected)
        assertEquals(View.VISIBLE, page().tabContent2.visibility)
        val menu = page().rankMenuRecycler.row(0).findViewById<ImageView>(R.id.iv_cover)
        assertEquals(R.drawable.ic_classify_rank_female1, shadowOf(menu.drawable).createdFromResId)

        // A fragment from the provider is given its category before it is attached; once added, it
        // still opens the ranking tab and leaves savedMenuId null.
        val provider = ClassifyFragmentProvider()
        val fresh = provider.getFragment(0) as ClassifyFragment
        provider.selectCategory(fresh, "popularity")
        // commitNow creates the views synchronously, so the asserts below run on a laid-out
        // fragment.
        main.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fresh).commitNow()
        assertTrue(fresh.leftTab2.isSelected)
        assertNull(fresh.savedMenuId)
    }

    @Test
    fun pageShowsItsContentAndPagesNovels() {
        val page = openClassify()
        // The server returns six categories; the null message rules out a leftover loading or
        // error text.
        waitUntil("classify") { message(page.categoryState) == null && page.categoryRecycler.adapter!!.itemCount == 6 }
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(page.tabContent1, page.tabContent2, page.tabContent3).map { it.visibility })
        assertEquals("玄幻", page.categoryRecycler.row(0).findViewById<TextView>(R.id.tv_name).text)

        page.leftTab2.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(page.tabContent1, page.tabContent2, page.tabContent3).map { it.visibility })
        val menu = page.rankMenuRecycler.row(0).findViewById<ImageView>(R.id.iv_cover)
        assertEquals(R.drawable.ic_classify_rank_male1, shadowOf(menu.drawable).createdFromResId)
        val novels = page.novelRecycler
        waitUntil("first page") { novels.adapter!!.itemCount == 21 }
        novels.scrollToPosition(20)
        waitUntil("second page") { novels.adapter!!.itemCount == 25 }
        novels.scrollToPosition(24)
        // The footer is a plain TextView: the first page is 20 novels plus the footer (21), and
        // scrolling to the footer loads 4 more (25), after which the footer shows the no-more
        // text.
        assertEquals("没有更多了", (novels.row(24) as TextView).text)

        page.leftTab3.performClick()
        // The heat tags are counted at once, while the inner rows arrive later and must be polled.
        assertEquals(4, page.heatTagRecycler.adapter!!.itemCount)
        waitUntil("heat rows") { page.heatInnerRecycler.adapter!!.itemCount == 2 }
        val row = page.heatInnerRecycler.row(0)
        assertTrue(row.all<ImageView>().all { it.drawable != null })
    }

    @Test
    fun failuresShowErrorsAndRetry() {
        // The "classify" name makes the category request fail, so the state view shows the error
        // text.
        api.failing.add("classify")
        val page = openClassify()
        waitUntil("error") { message(page.categoryState) == "加载失败，点击重试" }
        api.failing.clear()
        // With the failure cleared, a "vip" menu is put first; after the retry the novel list is
        // expected to show the empty text.
        api.catalogue.menus.add(0, Menu("vip", "VIP榜"))
        // Tapping the message view triggers the retry.
        messageView(page.categoryState).performClick()
        waitUntil("retry") { message(page.categoryState) == null }
        waitUntil("empty ranking") { message(page.novelState) == "暂无数据" }
    }

    @Test
    fun clicksOpenRoutes() {
        val page = openClassify()
        waitUntil("classify") { page.categoryRecycler.adapter!!.itemCount == 6 }
        page.leftTab2.performClick()
        page.rankMenuRecycler.row(0).performClick()
        // The first rank menu routes with its order, title and the page's gender, which is 1 when
        // no preference is set.
        assertEquals("/bookstore/book_ranking_list", lastRoute().path)
        assertEquals("popularity", lastRoute().extras.getString("order"))
        assertEquals("人气榜", lastRoute().extras.getString("title"))
        assertEquals(1, lastRoute().extras.getInt("gender"))
        page.leftTab1.performClick()
        page.categoryRecycler.row(0).performClick()
        assertEquals("/bookstore/book_category", lastRoute().path)
        // The category goes in the extras as a Serializable CategoryTag.
        assertEquals("玄幻", (lastRoute().extras.getSerializable("category") as CategoryTag).name)
        page.leftTab3.performClick()
        page.heatTagRecycler.row(0).performClick()
        assertEquals("/bookstore/tag_book_list", lastRoute().path)
        assertEquals("t1", lastRoute().extras.getString("tag_id"))
        assertEquals("热血", lastRoute().extras.getString("title"))
        // The inner rows load asynchronously after the tab opens, so they are polled before the
        // click.
        waitUntil("heat rows") { page.heatInnerRecycler.adapter!!.itemCount == 2 }
        page.heatInnerRecycler.row(0).performClick()
        assertEquals("/bookstore/tag_book_list", lastRoute().path)
        page.findView(R.id.tv_heat_tag_more).performClick()
        assertEquals("/bookstore/heat_tag", lastRoute().path)
        assertEquals(1, lastRoute().extras.getInt("gender"))
    }

    @Test
    fun novelPageFailuresShowErrorAndRetry() {
        // Failing "novels" fails the first page, so the whole novelState shows the error text.
        api.failing.add("novels")
        val page = openClassify()
        waitUntil("full error") { message(page.novelState) == "加载失败，点击重试" }
        api.failing.clear()
        messageView(page.novelState).performClick()
        waitUntil("first page") { page.novelRecycler.adapter!!.itemCount == 21 }
        // With the first page loaded, the next-page request fails instead, so only the footer at
        // position 20 shows the error text.
        api.failing.add("novels")
        page.leftTab2.performClick()
        page.novelRecycler.scrollToPosition(20)
        waitUntil("footer error") { (page.novelRecycler.row(20) as TextView).text == "加载失败，点击重试" }
        api.failing.clear()
        // Tapping the footer retries the page; 25 items means its 4 novels have arrived.
        page.novelRecycler.row(20).performClick()
        waitUntil("second page") { page.novelRecycler.adapter!!.itemCount == 25 }
    }
}
