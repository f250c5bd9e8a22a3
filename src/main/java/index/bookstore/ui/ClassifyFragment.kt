/*
 * Hosts the classify screen: a two-page ViewPager of BookstorePagerAdapter, a MagicIndicator, a
 * toggle view with a text label, and a search button, all wired by ClassifyPresenter in initViews.
 * selectPage lets other screens jump to a gender page and a category. It translates the 1-based
 * gender into the current page order.
 */
package index.bookstore.ui

import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.index.bookstore.adapter.BookstorePagerAdapter
import basic.pref.PrefManager
import app.basic.service.ServiceLocator
import basic.ui.BaseTabFragment
import basic.util.getStatusBarHeight
import basic.util.getTopPadding
import basic.util.setTopPadding
import basic.util.simpleLazy
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.sharebean.ReadingPref
import net.lucode.hackware.magicindicator.MagicIndicator
import app.api.service.FragmentProvider
import skin.SkinManager
import viewbinder.bindView

class ClassifyFragment : BaseTabFragment(R.layout.fragment_index_bookstore_classify) {

    private val viewPagerLazy: ViewPager by bindView(R.id.viewpager)

    private val indicatorLazy: MagicIndicator by bindView(R.id.indicator)

    private val indicator2Lazy: View by bindView(R.id.indicator2)

    private val indicatorTextLazy: TextView by bindView(R.id.indicator_text)

    override fun isDarkSkin(): Boolean {
        return SkinManager.getInstance().currentSkin.isLightMode
    }

    override fun initViews() {
        // From KITKAT on, the top bar's padding grows by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            findView(R.id.id_search_top_classify).also {
                it.setTopPadding(it.getTopPadding() + getStatusBarHeight(activity))
            }
        }

        getPresenter().initView()
    }

    fun getViewPager(): ViewPager = viewPagerLazy

    fun getIndicator(): MagicIndicator = indicatorLazy

    fun getIndicator2(): View = indicator2Lazy

    fun getIndicatorText(): TextView = indicatorTextLazy

    fun selectPage(gender: Int, text: String) {
        // gender is 1-based, matching BookstoreChildFragment.newInstance, so 1 and 2 map to pages
        // 0 and 1.
        var index = gender - 1

        // With the girl preference the pages are in reversed order
        PrefManager.getInstance().get(ReadingPref::class.java)?.apply {
            // Example: gender 1 with sex 2 gives 1 - 0 = 1. With no preference saved, the index
            // stays 0.
            index = if (sex == 2) {
                1 - index
            } else {
                index
            }
        }

        getViewPager().currentItem = index

        // When no FragmentProvider is registered, only the page changes and no category is
        // selected.
        ServiceLocator.get(FragmentProvider::class.java)?.apply {
            selectCategory(getPagerAdapter().getItem(index), text)
        }
    }

    fun getPagerAdapter(): BookstorePagerAdapter = pagerAdapterLazy

    fun getPresenter(): ClassifyPresenter = presenterLazy

    private val pagerAdapterLazy by lazy(LazyThreadSafetyMode.NONE) {
        BookstorePagerAdapter(this)
    }

    private val presenterLazy by simpleLazy {
        ClassifyPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the preference listener that ClassifyPresenter.initView registered.
        getPresenter().unregisterPref()
    }
}
