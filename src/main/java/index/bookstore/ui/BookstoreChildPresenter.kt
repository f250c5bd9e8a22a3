/*
 * Drives BookstoreChildFragment's views. initView sets the refresh colors, makes a pull-to-refresh
 * reload this gender, and attaches the adapter. loadData asks the fragment's BookstorePresenter
 * for this gender's books, and the BookstoreView callbacks toggle the spinner and hand the results
 * to the adapter.
 */
package index.bookstore.ui

import basic.presenter.BasePresenter
import com.lanlatra.novel.modules.index.bean.BookstoreBean
import com.lanlatra.novel.modules_index.R
import index.mvp.BookstoreView

class BookstoreChildPresenter(view: BookstoreChildFragment, val gender: Int) : BasePresenter<BookstoreChildFragment>(view), BookstoreView {

    override fun initView() {
        view.getSwipeRefreshLayout().setColorSchemeResources(R.color.colorMainForeground, R.color.colorMainForegroundDark)
        view.getSwipeRefreshLayout().setOnRefreshListener { view.getPresenter().loadBookstore(gender) }
        view.getRecyclerView().adapter = view.getBookAdapter()
    }

    override fun loadData() {
        view.getPresenter().loadBookstore(gender)
    }

    /**
     * Reports showing only once the fragment's views are initialized.
     */
    override val isShowing get() = view.isViewInitialized()

    override fun showLoading(any: Any?) {
        view.getSwipeRefreshLayout().isRefreshing = true
    }

    override fun hideLoading(any: Any?) {
        view.getSwipeRefreshLayout().isRefreshing = false
    }

    override fun showBooks(bookstoreBean: BookstoreBean) {
        view.getBookAdapter().bookstoreBean = bookstoreBean
    }
}
