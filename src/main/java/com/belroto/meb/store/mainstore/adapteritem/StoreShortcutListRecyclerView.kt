package com.belroto.meb.store.mainstore.adapteritem

import com.belroto.meb.view.BindableRecyclerViewAdapter
import unnamed.CacheType

/**
 * The row of one personal shortcut: the newest books of a category the user picked
 * ([shortcutId], [shortcutName]; the presenter reads them as the category's id and name).
 */
class StoreShortcutListRecyclerView(
    adapter: BindableRecyclerViewAdapter,
    callback: (() -> Unit)? = null,
    maxItem: Int = 0,
    title: String? = null,
    link: Boolean = false,
    cacheType: CacheType,
    val shortcutId: Int,
    val shortcutName: String
) : StoreRecyclerViewHorizontalWithTitleAdapterItem(adapter, callback, maxItem, title, link, cacheType) {

    val categoryId: Int
        get() = shortcutId

    val categoryName: String
        get() = shortcutName
}
