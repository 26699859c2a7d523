/*
 * Builds the store tab's list: a member info row, nine horizontal book rows, a section title and a
 * category shortcut row. Each book row is paired with a BookViewModel of the same BookType.
 * getBookViewModel and getItemForBookType find that pair, and setBookItems or refreshBookType push
 * the model's itemList into the row. A tap on a row's header sends that row's type back to
 * presenter.onBookTypeClick. resetData empties every pair before deferring to the superclass, and
 * any type missing from either lookup makes set, refresh, live data and scroll calls do nothing.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import com.belroto.meb.R
import com.belroto.meb.store.mainstore.adapteritem.StoreRecyclerViewHorizontalWithTitleAdapterItem
import com.belroto.meb.store.mainstore.buffet.IBuffetPresenter
import com.belroto.meb.view.BindableRecyclerViewAdapter
import com.belroto.meb.view.viewmodel.IBaseAdapterItemWithDiffCallback

class BuffetViewModel(val presenter: IBuffetPresenter) : StoreTabViewModel(presenter, storeItemInitialDataModel = emptyList()) {

    /**
     * Replaces the shortcut row's categories, then calls notifyData so the list redraws.
     */
    override fun updateCategories(categorys: List<ShortcutCategory>) {
        categoryItem.setCategories(categorys)
        notifyData()
    }

    val memberInfoItem = MemberInfoItem()

    /**
     * The order of the add calls is the on-screen order, and it differs from the order the rows
     * are declared below. The section title sits directly above the category row, and its text is
     * looked up each time this runs.
     */
    override fun addAdapterItems() {
        item.add(memberInfoItem)
        item.add(allBookItem)
        item.add(nipBookItem)
        item.add(cuBookItem)
        item.add(cuLiteratureItem)
        item.add(novelItem)
        item.add(romanceNovelItem)
        item.add(cartoonItem)
        item.add(otherItem)
        item.add(magazineItem)
        val sectionTitle = LocalizationHelper.getString(R.string.store_recommend_category_title)
        item.add(SectionTitleAdapterItem(sectionTitle, showDivider = true, editable = true))
        item.add(categoryItem)
    }

    /**
     * One list model per book type. Each must match the row with the same BookType below, because
     * setBookItems and refreshBookType need both halves of the pair.
     */
    val allBookList = BookViewModel(BookType.AllBook, isStore = true)
    val novelList = BookViewModel(BookType.Novel, isStore = true)
    val cartoonList = BookViewModel(BookType.Cartoon, isStore = true)
    val otherList = BookViewModel(BookType.Other, isStore = true)
    val magazineList = BookViewModel(BookType.Magazine, isStore = true)
    val nipBookList = BookViewModel(BookType.NipBook, isStore = true)
    val romanceNovelList = BookViewModel(BookType.RomanceNovel, isStore = true)
    val cuBookList = BookViewModel(BookType.CuBook, isStore = true)
    val cuLiteratureList = BookViewModel(BookType.CuLiterature, isStore = true)

    /**
     * Each row owns its own BindableRecyclerViewAdapter, built with null items and the presenter.
     * The lambda is the row's click action and reports this row's fixed BookType, so a copied row
     * must change both the lambda's type and bookType.
     */
    val allBookItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.AllBook)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_all_book_popular_title),
            showSubTitle = true,
            bookType = BookType.AllBook
    )

    val novelItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.Novel)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_novel_popular_title),
            showSubTitle = true,
            bookType = BookType.Novel
    )

    val cartoonItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.Cartoon)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_cartoon_popular_title),
            showSubTitle = true,
            bookType = BookType.Cartoon
    )

    val otherItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.Other)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_other_popular_title),
            true,
            bookType = BookType.Other
    )

    val magazineItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.Magazine)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_magazine_popular_title),
            true,
            bookType = BookType.Magazine
    )

    val nipBookItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.NipBook)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_nip_books_popular_title),
            true,
            bookType = BookType.NipBook
    )

    val romanceNovelItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.RomanceNovel)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_romance_novel_popular_title),
            true,
            bookType = BookType.RomanceNovel
    )

    val cuBookItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.CuBook)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_cu_books_popular_title),
            true,
            bookType = BookType.CuBook
    )

    val cuLiteratureItem = StoreRecyclerViewHorizontalWithTitleAdapterItem(
            BindableRecyclerViewAdapter(null, presenter),
            {
                presenter.onBookTypeClick(BookType.CuLiterature)
            },
            10,
            LocalizationHelper.getString(R.string.store_buffet_cu_literature_popular_title),
            true,
            bookType = BookType.CuLiterature
    )

    /**
     * Used by refreshBookType and setBookItems. It hands the given list straight to the row's
     * updateItems.
     */
    fun updateItemList(storeRecyclerViewHorizontalWithTitleAdapterItem: StoreRecyclerViewHorizontalWithTitleAdapterItem, adapterItems: List<IBaseAdapterItemWithDiffCallback>) {
        storeRecyclerViewHorizontalWithTitleAdapterItem.updateItems(adapterItems)
    }

    val categoryItem = ShortcutAdapterItem(presenter = presenter)

    /**
     * Does nothing unless both lookups find the type. refresh runs before itemList is read, so the
     * row gets the refreshed list.
     */
    fun refreshBookType(bookType: BookType) {
        val viewModel = getBookViewModel(bookType)
        if (viewModel != null) {
            val storeRecyclerViewHorizontalWithTitleAdapterItem = getItemForBookType(bookType)
            if (storeRecyclerViewHorizontalWithTitleAdapterItem != null) {
                viewModel.refresh()
                updateItemList(storeRecyclerViewHorizontalWithTitleAdapterItem, viewModel.itemList)
            }
        }
    }

    /**
     * Clears each list model and empties its row as a pair, so no row keeps showing books its
     * model no longer holds. The superclass reset runs last, after all nine pairs are empty.
     */
    override fun resetData(isForceToRefresh: Boolean) {
        allBookList.clearItems()
        allBookItem.updateItems(emptyList())
        novelList.clearItems()
        novelItem.updateItems(emptyList())
        cartoonList.clearItems()
        cartoonItem.updateItems(emptyList())
        otherList.clearItems()
        otherItem.updateItems(emptyList())
        magazineList.clearItems()
        magazineItem.updateItems(emptyList())
        nipBookList.clearItems()
        nipBookItem.updateItems(emptyList())
        romanceNovelList.clearItems()
        romanceNovelItem.updateItems(emptyList())
        cuBookList.clearItems()
        cuBookItem.updateItems(emptyList())
        cuLiteratureList.clearItems()
        cuLiteratureItem.updateItems(emptyList())
        super<StoreTabViewModel>.resetData(isForceToRefresh)
    }

    /**
     * An equality chain over the nine book types; any other CacheType returns null. For example,
     * CacheType values that are not one of these BookTypes fall through to null.
     */
    override fun getBookViewModel(bookType: CacheType): BookViewModel? {
        return if (bookType == BookType.Magazine) {
            magazineList
        } else if (bookType == BookType.Other) {
            otherList
        } else if (bookType == BookType.AllBook) {
            allBookList
        } else if (bookType == BookType.Novel) {
            novelList
        } else if (bookType == BookType.Cartoon) {
            cartoonList
        } else if (bookType == BookType.NipBook) {
            nipBookList
        } else if (bookType == BookType.RomanceNovel) {
            romanceNovelList
        } else if (bookType == BookType.CuBook) {
            cuBookList
        } else if (bookType == BookType.CuLiterature) {
            cuLiteratureList
        } else null
    }

    /**
     * Covers the same nine types as getBookViewModel in a different order. Order does not matter
     * because each branch is an exact equality test, but a new type must be added to both methods.
     */
    fun getItemForBookType(bookType: CacheType): StoreRecyclerViewHorizontalWithTitleAdapterItem? {
        return if (bookType == BookType.Magazine) {
            magazineItem
        } else if (bookType == BookType.Other) {
            otherItem
        } else if (bookType == BookType.AllBook) {
            allBookItem
        } else if (bookType == BookType.Cartoon) {
            cartoonItem
        } else if (bookType == BookType.Novel) {
            novelItem
        } else if (bookType == BookType.NipBook) {
            nipBookItem
        } else if (bookType == BookType.RomanceNovel) {
            romanceNovelItem
        } else if (bookType == BookType.CuBook) {
            cuBookItem
        } else if (bookType == BookType.CuLiterature) {
            cuLiteratureItem
        } else null
    }

    /**
     * Hands the new values to the member info row, then calls notifyData so the change is drawn.
     */
    fun updateMemberInfo(isDueSoon: Boolean, expireDateLable: String, daysLeft: Int, currentName: String, hasSubscription: Boolean) {
        memberInfoItem.updateInfo(isDueSoon, expireDateLable, daysLeft, currentName, hasSubscription)
        notifyData()
    }

    /**
     * If either lookup fails, the given items are dropped without any error.
     */
    fun setBookItems(items: List<Book2>, shouldResetPage: Boolean = false, hasLoadedPreference: Boolean, bookType: BookType) {
        val viewModel = getBookViewModel(bookType)
        if (viewModel != null) {
            val storeRecyclerViewHorizontalWithTitleAdapterItem = getItemForBookType(bookType)
            if (storeRecyclerViewHorizontalWithTitleAdapterItem != null) {
                // With shouldResetPage true, the model is cleared before setItems; with the
                // default false it is not.
                if (shouldResetPage) {
                    viewModel.clearItems()
                }
                // The second argument comes from CollectionUtil, which takes the emptiness test of
                // items and gets hasLoadedPreference wrapped in a FlagSupplier as a Function0.
                viewModel.setItems(items, CollectionUtil.orElse(CollectionUtil.ifTrue(items.isEmpty(), false), FlagSupplier(hasLoadedPreference)))
                updateItemList(storeRecyclerViewHorizontalWithTitleAdapterItem, viewModel.itemList)
            }
        }
    }

    /**
     * Returns null for any type that getBookViewModel does not map.
     */
    override fun getLiveData(cacheType: CacheType): LiveData<List<BookData>>? {
        val viewModel = getBookViewModel(cacheType)
        return if (viewModel != null) viewModel.getLiveData() else null
    }


    /**
     * Scrolls the row for cacheType to position. Nothing happens if the type has no row or the row
     * has no RecyclerView yet.
     */
    override fun invokeCacheCallback(cacheType: CacheType, position: Int) {
        val storeRecyclerViewHorizontalWithTitleAdapterItem: StoreRecyclerViewHorizontalWithTitleAdapterItem? = getItemForBookType(cacheType)
        if (storeRecyclerViewHorizontalWithTitleAdapterItem != null) {
            val recyclerView: RecyclerView? = storeRecyclerViewHorizontalWithTitleAdapterItem.getRecyclerView()
            if (recyclerView != null) {
                recyclerView.scrollToPosition(position)
            }
        }
    }

}
