package com.belroto.meb.dataaccess.webservice.personalize.response

import unnamed.Book
import unnamed.CacheCondition

/**
 * The first books of one shortcut, a category the user picked, and the condition they are listed by.
 */
class ShortcutCache(
    val id: Int?,
    val name: String?,
    val cacheCondition: CacheCondition,
    val cacheBookList: List<Book>
)
