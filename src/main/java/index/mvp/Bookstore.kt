package index.mvp

import com.lanlatra.basic.mvp.PresenterFactory
import com.lanlatra.novel.modules.index.bean.BookstoreBean
import com.lanlatra.repository.NovelApi

/** What a bookstore page shows. */
interface BookstoreView {
    fun showLoading(any: Any?)
    fun hideLoading(any: Any?)
    fun showBooks(bookstoreBean: BookstoreBean)

    /** Whether the page's views are still there to show an answer. */
    val isShowing: Boolean
}

/** A bookstore page's loads; its presenter is a [BookstorePresenter]. */
interface BookstoreChildContract {
    fun loadBookstore(gender: Int)

    companion object : PresenterFactory {
        override fun create(view: Any?) = BookstorePresenter(view as BookstoreView)
    }
}

class BookstorePresenter(private val view: BookstoreView) : BookstoreChildContract {

    /** Loads the bookstore of the 1-based [gender] and shows it, unless the page is gone by then. */
    override fun loadBookstore(gender: Int) {
        view.showLoading(null)
        NovelApi.get<BookstoreBean>("bookstore?gender=$gender") { bean ->
            if (!view.isShowing) return@get
            bean?.let(view::showBooks)
            view.hideLoading(null)
        }
    }
}
