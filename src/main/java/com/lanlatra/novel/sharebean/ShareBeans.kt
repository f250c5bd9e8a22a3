package com.lanlatra.novel.sharebean

/** The reader's preference; [sex] 1 is male, 2 female. */
data class ReadingPref(val sex: Int = 1)

class PermissionsConfig {
    var isEnabled = false
}

data class BookstoreBanner(val bookId: String? = null, val title: String? = null, val cover: String? = null)

/** One of the bookstore page's four titled sections. */
class BookStoreColumn(val name: String) {
    companion object {
        fun getColumnItems(gender: Int) = listOf(
            BookStoreColumn(if (gender == 2) "人气女频" else "人气男频"),
            BookStoreColumn("经典完本"),
            BookStoreColumn("新书速递"),
            BookStoreColumn("为你推荐"),
        )
    }
}
