/*
 * Shows one gender's bookstore list in a swipe-to-refresh RecyclerView. The fragment only exposes
 * its views, adapter and presenters. BookstoreChildPresenter wires the refresh listener and the
 * adapter in initView. Its loading calls go through getPresenter(), the first presenter from
 * PresenterProviders, which is a separate object from bookstorePresenter.
 */
package index.bookstore.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.index.bookstore.adapter.BookstoreAdapter
import basic.mvp.BindPresenter
import basic.ui.BaseFragment
import basic.util.simpleLazy
import com.lanlatra.basic.mvp.PresenterProviders
import com.lanlatra.novel.modules.index.ui.MainActivity
import com.lanlatra.novel.modules_index.R
import index.mvp.BookstoreChildContract
import index.mvp.BookstorePresenter
import viewbinder.bindView

@BindPresenter(BookstoreChildContract::class)
class BookstoreChildFragment: BaseFragment(R.layout.fragment_index_bookstore_child) {

    companion object {

        /**
         * The stored gender is one more than the argument, so a page index of 0 or 1 becomes 1 or
         * 2.
         */
        fun newInstance(gender: Int): Fragment = BookstoreChildFragment().apply {
            arguments = Bundle().apply {
                putInt("gender", gender + 1)
            }
        }
    }

    private val recyclerViewLazy: RecyclerView by bindView(R.id.rv_content)

    private val swipeRefreshLayoutLazy: SwipeRefreshLayout by bindView(R.id.srl_bookstore)

    val gender by simpleLazy {
        // Falls back to 1 only when there are no arguments at all; a Bundle without the key gives
        // getInt's default of 0.
        arguments?.getInt("gender") ?: 1
    }

    private val bookAdapterLazy by simpleLazy {
        // A click in the adapter hands this gender and the clicked value to the host MainActivity,
        // which switches to the classify page.
        BookstoreAdapter(context, gender) {
            (getHostActivity() as MainActivity).switchToClassify(gender, it)
        }
    }

    private val bookstorePresenterLazy by lazy(LazyThreadSafetyMode.NONE) {
        PresenterProviders.of(this)[0] as BookstorePresenter
    }

    override fun createPresenter() = bookstorePresenter

    override fun onLazyLoad() {
        bookstorePresenter.initView()
    }

    override fun initViews() {
        bookstorePresenter.loadData()
    }

    /**
     * 获取内容
     */
    fun getRecyclerView(): RecyclerView = recyclerViewLazy

    fun getSwipeRefreshLayout(): SwipeRefreshLayout = swipeRefreshLayoutLazy

    internal fun getBookAdapter(): BookstoreAdapter = bookAdapterLazy

    fun getPresenter(): BookstorePresenter = bookstorePresenterLazy

    val bookstorePresenter by lazy(LazyThreadSafetyMode.NONE) {
        BookstoreChildPresenter(this, gender)
    }
}
