package app.reader.novel.modules.bookstore.contract

import com.lanlatra.novel.modules.bookstore.bean.BookStoreClassifyData
import com.lanlatra.novel.sharebean.SimpleNovelBean

/** What the classify page's loads report to. */
interface ClassifyContract {

    fun showClassify(data: BookStoreClassifyData?)

    /** A page of novels, null when it failed to load; [refresh] is true for the first page. */
    fun showNovelList(list: List<SimpleNovelBean>?, refresh: Boolean)

    fun onRetry()
}
