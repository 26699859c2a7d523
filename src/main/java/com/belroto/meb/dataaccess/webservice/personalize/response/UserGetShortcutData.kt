package com.belroto.meb.dataaccess.webservice.personalize.response

import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.dataaccess.webservice.store.model.book.CacheBookData

/**
 * The user's shortcuts on a category group: the categories, and each one's first books.
 */
data class UserGetShortcutData(val categoryList: List<CategoryShortcut>?, val shortcutList: List<Shortcut>?) {

    /**
     * One shortcut's first books, and the condition they are listed by.
     */
    data class Shortcut(val id: Int?, val name: String?, val cacheCondition: String?, val bookList: List<CacheBookData>?)
}
