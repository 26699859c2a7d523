package com.belroto.meb.store.mainstore.buffet

import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.view.recyclerviewfragment.viewmodel.BaseRecyclerViewFragmentViewModel
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.BannerPageItem
import unnamed.BookActionModel
import unnamed.BookCellModel
import unnamed.BookItemViewModel
import unnamed.BookType
import unnamed.CacheCondition
import unnamed.CacheType
import unnamed.CategoryCellModel
import unnamed.CategoryGroupId
import unnamed.DateTimeUtils
import unnamed.GroupBookCellModel
import unnamed.ItemViewModel
import unnamed.MiniBannerModel
import unnamed.SessionManager
import unnamed.SuggestCategoryViewModel
import unnamed.toCategoryShortcutViewModels

/**
 * Presents the buffet tab [view]: the user's membership, the most read books of each [BookType] a
 * page at a time, and the user's categories; or, for a tab of one kind ([bookType]), only that
 * kind's books. Taps on a book or a category open it; on a row's title, that row's kind.
 */
class BuffetPresenter(private val view: BuffetTabFragment, private val bookType: BookType? = null) : IBuffetPresenter {

    /** The pages shown of each kind, and the kinds whose next page is on its way. */
    private val pages = HashMap<BookType, Int>()
    private val loading = HashSet<BookType>()

    override fun onRefreshRequested(showLoading: Boolean, refreshComments: Boolean) {
        if (bookType != null) return loadBooks(bookType, 1)
        loadMemberInfo()
        BookType.all().forEach { loadBooks(it, 1) }
        loadShortcuts()
    }

    override fun refreshPage() {
        pages.clear()
        loading.clear()
        view.resetRows()
        onRefreshRequested(false)
    }

    override fun onTapToRetryClicked(viewModel: BaseRecyclerViewFragmentViewModel) = refreshPage()

    override fun stopAllRequests() = SessionManager.storeManager().stopAll()

    /** A membership ends soon within [DUE_SOON_DAYS] days; the days left count a part of a day as one. */
    private fun loadMemberInfo() = SessionManager.storeManager().loadBuffetMember { result ->
        result.onSuccess { member ->
            val end = DateTimeUtils.getDateTimeOldAlgorithm(member.expireDate)
            val daysLeft = end?.let { ((it.time - DateTimeUtils.now().time + DAY - 1) / DAY).toInt() } ?: 0
            val label = end?.let { SimpleDateFormat(DATE_LABEL, Locale.US).format(it) }.orEmpty()
            view.showMemberInfo(daysLeft <= DUE_SOON_DAYS, label, daysLeft, member.packageName.orEmpty(), member.hasSubscription == true)
        }.onFail { view.showLoadError() }
    }

    /** Page [page] of [type]'s books; while one is on its way, other requests for the kind are dropped. */
    private fun loadBooks(type: BookType, page: Int) {
        if (!loading.add(type)) return
        SessionManager.storeManager().loadPopularBooks(type, page, PAGE_SIZE) { result ->
            loading.remove(type)
            result.onSuccess { (books, total) ->
                pages[type] = page
                view.showBooks(type, books, page == 1, page * PAGE_SIZE < total)
            }.onFail { view.showLoadError() }
        }
    }

    override fun loadShortcuts() = SessionManager.personalizeManager().loadShortcuts(
        CategoryGroupId.fromId().id, false, { _, _, _ -> view.showLoadError() }
    ) { categories, _, _ -> view.showCategories(categories.toCategoryShortcutViewModels()) }

    override fun handleItemClick(cacheType: CacheType, id: Int) {
        (cacheType as? BookType)?.let { loadBooks(it, (pages[it] ?: 0) + 1) }
    }

    override fun onClickTapToRetryBookCell(model: BookItemViewModel) = handleItemClick(model.cacheType)

    override fun onBookTypeClick(bookType: BookType) = view.openBookType(bookType)

    override fun onClickItemViewModel(viewModel: IBaseAdapterItemWithDiffCallback) {
        ((viewModel as? StoreRecyclerViewHorizontalWithTitleAdapterItem)?.type as? BookType)?.let(::onBookTypeClick)
    }

    override fun onClickBookCell(viewModel: BookCellModel) = view.openBookDetail(viewModel.book)

    override fun onClickGroupBookCell(viewModel: GroupBookCellModel) = view.openBookDetail(viewModel.book)

    override fun onClickCategoryCell(viewModel: CategoryCellModel) = view.openCategory(viewModel.id, viewModel.name)

    // The buffet shows no banners, reviews, promotions, menu, top-paid tiles or hidden books, and
    // has no personalizing: these do nothing here.
    override fun loadBanners() = Unit
    override fun onClickTapToRetryBanner() = Unit
    override fun onPageClick(position: Int, page: BannerPageItem?) = Unit
    override fun onClickMiniBanner(model: MiniBannerModel) = Unit
    override fun loadPickedComments() = Unit
    override fun onClickPickedCommentTapToRetry() = Unit
    override fun loadShortcutCache(shortcutId: Int) = Unit
    override fun onClickEditPersonalize() = Unit
    override fun onClickCategoryBook(bookItem: IBaseAdapterItemWithDiffCallback) = Unit
    override fun stopMainCountTimer() = Unit
    override fun onClickSuggestCategoryItemCell(viewModel: SuggestCategoryViewModel) = Unit
    override fun onClickMenuHit(title: String, cacheCondition: CacheCondition) = Unit
    override fun onClickBookDetail(itemViewModel: ItemViewModel) = Unit
    override fun onClickItem(itemModel: ItemViewModel) = Unit
    override fun onClickIgnoreBook(viewModel: BookActionModel, position: Int) = Unit
    override fun addIgnoreBook(bookId: Int?, seriesId: Int?, onSuccess: () -> Unit, onFail: () -> Unit) = Unit

    companion object {
        const val PAGE_SIZE = 10
        const val DUE_SOON_DAYS = 7
        const val DATE_LABEL = "d MMM yyyy"
        private const val DAY = 24 * 60 * 60 * 1000L
    }
}
