/*
 * Shapes of the classify response: a success flag, categories, ranking menus and heat tags, with a
 * default for every field.
 */
package com.lanlatra.novel.modules.bookstore.bean

import java.io.Serializable

class BookStoreClassifyData(
    val isSuccess: Boolean = false,
    val categoryTags: List<CategoryTag> = emptyList(),
    val rankingMenus: List<BookStoreClassifyMenu> = emptyList(),
    val bookTags: List<HeatTag> = emptyList(),
)

class BookStoreClassifyMenu(val id: String? = null, val title: String? = null)

/**
 * Serializable, so a category can travel in a Bundle or Intent.
 */
class CategoryTag(val name: String? = null, val cover: String? = null) : Serializable

class HeatTag(val id: String? = null, val name: String? = null, val cover: String? = null)
