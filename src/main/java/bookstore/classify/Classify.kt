/*
 * Extension functions that rebuild the presenter's heat rows: each of the leading tags requests
 * page one of its novels, and each non-null result is appended as one tag-and-books row.
 */
package bookstore.classify

import com.lanlatra.novel.modules.bookstore.bean.HeatTag
import com.lanlatra.novel.sharebean.SimpleNovelBean

fun ClassifyPresenter.addToAdapter(tag: HeatTag, books: List<SimpleNovelBean>) {
    heatInnerAdapter.add(
        HeatBookItem(
            tag,
            books
        )
    )
}

// Only the first two heat tags get a row of books.
fun ClassifyPresenter.heatInner(list: List<HeatTag>) {
    // Clearing first keeps a repeated call from stacking rows from earlier data.
    heatInnerAdapter.clear()
    for (tag in list.take(2)) {
        view.novelPresenter.loadTagNovels(tag.id, 1) { books, isFirstPage ->
            if (books != null) {
                addToAdapter(tag, books)
            }
        }
    }
}
