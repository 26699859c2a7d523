/*
 * Declares what the store tab's rows call on their presenter, with nearly every member left for an
 * implementation to define. The three default methods at the end route the "see all" taps without
 * new code of their own. Two of them build a throwaway row item, with an empty adapter, that
 * carries the section to open, and pass it to onClickItemViewModel. A "see all" tap therefore goes
 * down the same path as a tap on such a row.
 */
package com.belroto.meb.store.mainstore.presenter

import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.store.mainstore.adapteritem.StoreShortcutListRecyclerView
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.recyclerviewfragment.viewmodel.BaseRecyclerViewFragmentViewModel
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback
import unnamed.BannerPageItem
import unnamed.BookActionModel
import unnamed.BookCellModel
import unnamed.BookItemViewModel
import unnamed.CacheCondition
import unnamed.CacheType
import unnamed.CategoryCellModel
import unnamed.GroupBookCellModel
import unnamed.ItemViewModel
import unnamed.MiniBannerModel
import unnamed.SuggestCategoryViewModel

/**
 * What a store tab's rows ask of its presenter: loading the tab's parts, and the taps on its rows
 * and items. A row's "see all" ([openBookList], [openShortcut]) opens the row's section as a tap
 * on the row does; the picked reviews' one ([openPickComments]) shows more of them.
 */
interface INewStoreTabPresenter {

    /**
     * showLoading controls whether a loading indicator appears; refreshComments defaults to true.
     */
    fun onRefreshRequested(showLoading: Boolean, refreshComments: Boolean = true)

    fun refreshPage()

    fun onTapToRetryClicked(viewModel: BaseRecyclerViewFragmentViewModel)

    fun stopAllRequests()

    fun loadBanners()

    fun onClickTapToRetryBanner()

    fun onPageClick(position: Int, page: BannerPageItem?)

    fun onClickMiniBanner(model: MiniBannerModel)

    fun loadPickedComments()

    fun onClickPickedCommentTapToRetry()

    fun loadShortcuts()

    fun loadShortcutCache(shortcutId: Int)

    fun onClickEditPersonalize()

    fun onClickCategoryBook(bookItem: IBaseAdapterItemWithDiffCallback)

    /**
     * id defaults to -1 for cache types that need none.
     */
    fun handleItemClick(cacheType: CacheType, id: Int = -1)

    fun onClickTapToRetryBookCell(model: BookItemViewModel)

    fun stopMainCountTimer()

    fun onClickItemViewModel(viewModel: IBaseAdapterItemWithDiffCallback)

    fun onClickSuggestCategoryItemCell(viewModel: SuggestCategoryViewModel)

    fun onClickMenuHit(title: String, cacheCondition: CacheCondition)

    fun onClickCategoryCell(viewModel: CategoryCellModel)

    fun onClickBookCell(viewModel: BookCellModel)

    fun onClickGroupBookCell(viewModel: GroupBookCellModel)

    fun onClickBookDetail(itemViewModel: ItemViewModel)

    fun onClickItem(itemModel: ItemViewModel)

    fun onClickIgnoreBook(viewModel: BookActionModel, position: Int)

    fun addIgnoreBook(bookId: Int?, seriesId: Int?, onSuccess: () -> Unit, onFail: () -> Unit)

    fun openPickComments() = loadPickedComments()

    /**
     * The row item carries only cacheType, which may be null. The implementation of
     * onClickItemViewModel decides what opens from that type.
     */
    fun openBookList(cacheType: CacheType?) =
        onClickItemViewModel(StoreRecyclerViewHorizontalWithTitleAdapterItem(BindableRecyclerViewAdapter(), type = cacheType))

    /**
     * For example, shortcut id 5 named "Fiction" becomes an item with CacheType.Shortcut(5),
     * shortcutId 5 and that name.
     */
    fun openShortcut(id: Int, name: String) = onClickItemViewModel(
        StoreShortcutListRecyclerView(BindableRecyclerViewAdapter(), cacheType = CacheType.Shortcut(id), shortcutId = id, shortcutName = name)
    )
}
