/*
 * Home screen response shapes: the bookstore page's banner and four novel lists, each nullable,
 * and the result of an update check.
 */
package com.lanlatra.novel.modules.index.bean

import com.lanlatra.novel.sharebean.BookstoreBanner
import com.lanlatra.novel.sharebean.SimpleNovelBean

/**
 * A data class, so two loads with equal lists compare equal.
 */
data class BookstoreBean(
    val banners: List<BookstoreBanner>? = null,
    val recommendsNovel: List<SimpleNovelBean>? = null,
    val heatNovel: List<SimpleNovelBean>? = null,
    val classicNovel: List<SimpleNovelBean>? = null,
    val newNovel: List<SimpleNovelBean>? = null,
)

/** The API's answer to an update check, with the user's type. */
class UpdateBean(
    val type: Int = 0,
    val isNeedUpdate: Boolean = false,
    val isForce: Boolean = false,
    val content: String? = null,
    val downloadUrl: String? = null,
    val userType: Int = 0,
)
