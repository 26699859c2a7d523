package unnamed

import com.belroto.meb.store.bookdetail.BookDetailViewPagerInitialDataHolder
import com.belroto.meb.view.viewmodel.IBaseViewPager2AdapterItem

/**
 * A book of the store as a cell and a page of the book detail screen: its listing (title, author,
 * publisher, cover, full and sale price, rating, discount and gifts) and the [book] it stands for.
 */
abstract class StoreBookItem(
    val bookId: Int?,
    val title: String?,
    val author: String?,
    val publisher: String?,
    val coverUrl: String?,
    val fullPrice: Double,
    val salePrice: Double,
    discountPercent: Int?,
    giftItems: List<FreeGiftItem>?,
    val categoryName: String?,
    val seriesName: String?,
    val fileType: String?,
    val rating: Double,
    val isPromotion: Boolean,
    val adultOnly: Boolean,
    val synopsis: String?,
    val thumbnailPath: String?
) : IBaseViewPager2AdapterItem {

    val discountPercent: Int = discountPercent ?: 0

    val giftItems: List<FreeGiftItem> = giftItems.orEmpty()

    /** The book of this listing. */
    val book: Book2
        get() = Book2(bookId ?: 0).also {
            it.bookName = title
            it.author = author
            it.publisherName = publisher
            it.categoryName = categoryName
            it.seriesName = seriesName
            it.fileType = fileType
            it.thumbnailPath = thumbnailPath
            it.priceCover = fullPrice
            it.priceBaht = salePrice
            it.rating = rating
            it.adultOnly = adultOnly
            it.synopsis = synopsis
        }

    /** What the book detail screen keeps of this page. */
    abstract fun createSavedInstanceDataForBookDetail(): BookDetailViewPagerInitialDataHolder
}
