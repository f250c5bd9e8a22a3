/*
 * Hosts the bookstore's gender tabs: a ViewPager with BookstorePagerAdapter2, a MagicIndicator and
 * a search button. initViews pads the search view, then lets BookstoreTabPresenter attach the
 * adapter, the indicator and the preference listener. The presenter is created lazily, and
 * isPresenterCreated records whether that has happened, so refresh and destroy never create a
 * presenter just to use it.
 */
package index.bookstore.ui

import android.os.Build
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.index.bookstore.adapter.BookstorePagerAdapter2
import basic.ui.BaseTabFragment
import basic.util.getStatusBarHeight
import basic.util.getTopPadding
import basic.util.setTopPadding
import basic.util.simpleLazy
import com.lanlatra.novel.modules_index.R
import net.lucode.hackware.magicindicator.MagicIndicator
import skin.SkinManager
import viewbinder.bindView

class BookstoreFragment : BaseTabFragment(R.layout.fragment_index_bookstore) {

    private val viewPagerLazy: ViewPager by bindView(R.id.viewpager)

    private val searchViewLazy: View by bindView(R.id.iv_search)

    private val indicatorLazy: MagicIndicator by bindView(R.id.indicator)

    override fun isDarkSkin(): Boolean {
        return SkinManager.getInstance().currentSkin.isLightMode
    }

    override fun initViews() {
        super.initViews()

        // From KITKAT on, the search view's top padding grows by the status bar height, which
        // pushes its content below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSearchView().also {
                it.setTopPadding(it.getTopPadding() + getStatusBarHeight(activity))
            }
        }

        getPresenter().initView()
    }

    fun refreshCurrentPage() {
        // isPresenterCreated turns true only inside the presenter's lazy initializer. Checking it
        // keeps a refresh from creating a presenter before initViews has run.
        if (isPresenterCreated) {
            getPresenter().refreshCurrentPage()
        }
    }

    fun getViewPager(): ViewPager = viewPagerLazy

    fun getPagerAdapter(): BookstorePagerAdapter2 = pagerAdapterLazy

    fun getSearchView(): View = searchViewLazy

    fun getIndicator(): MagicIndicator = indicatorLazy

    fun getPresenter(): BookstoreTabPresenter = presenterLazy

    private val pagerAdapterLazy by lazy(LazyThreadSafetyMode.NONE) { BookstorePagerAdapter2(this) }

    /**
     * Set to true inside presenterLazy's initializer and never reset.
     */
    private var isPresenterCreated = false

    private val presenterLazy by simpleLazy {
        isPresenterCreated = true

        BookstoreTabPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters the reading preference listener that the presenter's initView registered,
        // and only when a presenter exists.
        if (isPresenterCreated) {
            getPresenter().unregisterPref()
        }
    }
}
