/*
 * Sets up the bookstore tab bar and reacts to the reading preference. initView registers for
 * ReadingPref changes, hooks up search, attaches the pager adapter and builds the indicator.
 * onReadingPrefChanged reorders both the pager pages and the genders array. BookstoreTabAdapter
 * reads genders each time it builds a title, so reversing the array and calling
 * notifyDataSetChanged relabels the tabs. The fragment must call unregisterPref when it is
 * destroyed.
 */
package index.bookstore.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import basic.pref.PrefManager
import basic.presenter.BasePresenter
import basic.util.dp2px
import basic.util.loadTypeface
import basic.util.sp2px
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.sharebean.ReadingPref
import index.widget.ColorTitleView
import index.widget.bindIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import skin.Skin
import skin.SkinListener
import skin.SkinManager
import skin.SkinObserver

class BookstoreTabPresenter(private val fragment: BookstoreFragment) :
    BasePresenter<BookstoreFragment>(fragment), PrefManager.PrefListener<ReadingPref> {

    /**
     * Tracks the last applied preference, so genders is reversed only when the preference actually
     * flips.
     */
    private var isFemaleSelected = false

    /**
     * String resource ids of the tab titles in boys-first order. The array is reversed in place,
     * alongside setFemaleFirst, whenever the female preference flips.
     */
    val genders = arrayOf(R.string.boys, R.string.girl)

    override fun initView() {
        PrefManager.getInstance().register(ReadingPref::class.java, this, true)

        view.getSearchView().setOnClickListener(TabSearchClickListener(view))

        fragment.getViewPager().adapter = fragment.getPagerAdapter()

        setupIndicator()
    }

    fun unregisterPref() {
        PrefManager.getInstance().unregister(ReadingPref::class.java, this)
    }

    fun refreshCurrentPage() {
        (fragment.getPagerAdapter().getCurrentFragment() as? BookstoreChildFragment)?.also {
            if (!it.isViewInitialized()) {
                return@also
            }

            val recyclerView = it.getRecyclerView()

            // A list that can still scroll up is scrolled back to the top. A list already at the
            // top shows the spinner and reloads 500 ms later.
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.smoothScrollToPosition(0)
            } else {
                it.getSwipeRefreshLayout().isRefreshing = true

                postDelayed(Runnable { it.bookstorePresenter.loadData() }, 500L)
            }
        }
    }

    fun setupIndicator() {
        view.getIndicator().run {
            val commonNavigator = CommonNavigator(view.context)

            commonNavigator.adapter = BookstoreTabAdapter(commonNavigator, view, this@BookstoreTabPresenter)

            navigator = commonNavigator

            // Skin changes rebuild the navigator, so the title and line colors follow the new
            // skin.
            SkinObserver.observe(view, NavigatorRefreshListener(view), false)
        }.also {
            bindIndicator(view.getIndicator(), view.getViewPager())
        }
    }

    override fun onReadingPrefChanged(value: ReadingPref?) {
        // A null preference, or any sex other than 2, counts as not female. Example: starting from
        // false, a value with sex 2 sets the adapter female-first and reverses genders from boys,
        // girl to girl, boys. A repeated value with sex 2 only calls setFemaleFirst again.
        val isFemaleSelected = value?.sex == 2
        view.getPagerAdapter().setFemaleFirst(isFemaleSelected)

        if (this.isFemaleSelected != isFemaleSelected) {
            this.isFemaleSelected = isFemaleSelected

            genders.reverse()
            view.getIndicator().navigator?.notifyDataSetChanged()
        }
    }

    class BookstoreTabAdapter(
        private val navigator: CommonNavigator,
        private val view: BookstoreFragment,
        private val presenter: BookstoreTabPresenter
    ) : CommonNavigatorAdapter() {

        override fun getCount() = presenter.genders.size

        override fun getTitleView(context: Context, i: Int): IPagerTitleView {
            return ColorTitleView(context).apply {
                typeface = loadTypeface(context, R.font.siyuan)

                val currentSkin = SkinManager.getInstance().currentSkin

                // Normal and selected colors are equal, so the selected tab stands out only by its
                // 21sp size against 15sp.
                if (currentSkin.isLightMode) {
                    normalColor = Color.BLACK
                    selectedColor = Color.BLACK
                } else {
                    normalColor = Color.WHITE
                    selectedColor = Color.WHITE
                }

                selectedTextSize = navigator.sp2px(21f)
                normalTextSize = navigator.sp2px(15f)

                setText(presenter.genders[i])

                setOnClickListener {
                    view.getViewPager().currentItem = i
                }
            }
        }

        override fun getIndicator(context: Context): IPagerIndicator {
            return LinePagerIndicator(context).apply {

                val currentSkin = SkinManager.getInstance().currentSkin

                if (currentSkin.isLightMode) {
                    setColors(currentSkin.getColor(1))
                } else {
                    setColors(Color.WHITE)
                }

                // MODE_EXACTLY draws a fixed 20dp line under the selected title rather than one
                // that matches the title's width.
                mode = LinePagerIndicator.MODE_EXACTLY
                lineWidth = navigator.dp2px(20f)
                lineHeight = navigator.dp2px(3f)
                roundRadius = navigator.dp2px(1.5f)
            }
        }
    }

    private class TabSearchClickListener(private val view: BookstoreFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            ARouter.getInstance().build("/search/my_search").navigation(view.context)
        }
    }

    private class NavigatorRefreshListener(private val view: BookstoreFragment) : SkinListener {
        override fun onSkinChanged(skin: Skin) {
            view.getIndicator().navigator?.notifyDataSetChanged()
        }
    }
}
