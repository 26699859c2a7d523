/*
 * Promotion row model built on StoreBookItem. Its protected constructor passes nulls and zeros,
 * and all badge flags start false. Badge visibilities follow the three flags. Gift display values
 * come only from the first gift item and fall back to an empty string, or GONE, when that item or
 * its book is missing. Diffing and detail pages rely on the inherited book fields.
 */
package unnamed

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.View
import androidx.fragment.app.Fragment
import com.belroto.meb.R
import com.belroto.meb.store.bookdetail.BookDetailMainFragment
import com.belroto.meb.store.bookdetail.BookDetailViewPagerInitialDataHolder
import com.belroto.meb.view.viewmodel.IBaseViewPager2AdapterItem

class PromotionBookItem protected constructor() :
        StoreBookItem(null, null, null, null, null, 0.0, 0.0, null, null, null, null, null, 0.0, false, false, null, null)
{

    /**
     * Each flag defaults to false and is read only by its visibility getter and by hasAnyBadge.
     */
    var hasDiscount: Boolean = false
    var isNew: Boolean = false
    var isFree: Boolean = false

    val newVisibility: Int
        get() = if (isNew) View.VISIBLE else View.GONE

    val freeVisibility: Int
        get() = if (isFree) View.VISIBLE else View.GONE

    /**
     * With discountPercent 20 the text ends in 20%, and a gift suffix is added only when the first
     * gift item has a book.
     */
    val discountText: String
        get() = if (giftItems.isNotEmpty() && giftItems[0].book != null) {
            "ลด ${discountPercent}% + แถมฟรี"
        }
        else {
            "ลด ${discountPercent}%"
        }


    val discountVisibility: Int
        get() = if (hasDiscount) View.VISIBLE else View.GONE

    /**
     * The span covers every character of fullPrice's string form, so a value printing as 199.0 has
     * all five characters struck through.
     */
    val strikethroughPrice: Spanned
        get() {
            val str = SpannableString(fullPrice.toString())
            str.setSpan(StrikethroughSpan(), 0, fullPrice.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            return str
        }

    /**
     * Uses the same condition as the gift suffix in discountText, so the price shows exactly when
     * that suffix does.
     */
    val priceVisibility: Int
        get() = if (giftItems.isNotEmpty() && giftItems[0].book != null) {
            View.VISIBLE
        }
        else {
            View.GONE
        }

    /**
     * toInt drops the fraction, so a cover price of 149.75 shows as 149.
     */
    val priceText: String
        get() {
            val book = if (giftItems.isNotEmpty()) giftItems[0].book else null

            return if (book != null) {
                "มูลค่า ${book.priceCover.toInt()}.-"
            }
            else {
                ""
            }
        }

    /**
     * The suffix is appended directly, so thumbnailPath must be non-null and must already end
     * where the file name begins.
     */
    val thumbnailUrl: String
        get() {
            val book = if (giftItems.isNotEmpty()) giftItems[0].book else null

            return if (book != null) {
                "${book.thumbnailPath!!}small.gif"
            }
            else {
                ""
            }
        }

    /**
     * The gift book's bookName must be non-null, or the !! throws.
     */
    val bookName: String
        get() {
            val book = if (giftItems.isNotEmpty()) giftItems[0].book else null

            return if (book != null) {
                book.bookName!!
            }
            else {
                ""
            }
        }

    fun hasAnyBadge(): Boolean {
        return isNew || isFree || hasDiscount
    }

    /**
     * Accepts any StoreBookItem, and the badge flags and gift items are not compared, so a change
     * to only those does not rebind the page.
     */
    override fun areViewPager2ContentsTheSame(item: IBaseViewPager2AdapterItem): Boolean {
        return item is StoreBookItem &&
                item.title == title &&
                item.author == author &&
                item.publisher == publisher &&
                item.coverUrl == coverUrl &&
                item.fullPrice == fullPrice &&
                item.salePrice == salePrice &&
                item.rating == rating
    }

    override fun createViewPager2ItemFragment(): Fragment {
        return BookDetailMainFragment.newInstance(
                book.toBookDetailArgs(isPromotion = isPromotion)
        )
    }

    /**
     * Carries only the book's id, wrapped in a fresh Book2, instead of the full book used by
     * createViewPager2ItemFragment.
     */
    override fun createSavedInstanceDataForBookDetail(): BookDetailViewPagerInitialDataHolder {
        return BookDetailViewPagerInitialDataHolder(
                page = Book2(book.bookId).toBookDetailArgs(isPromotion = isPromotion)
        )
    }

    override fun areViewPager2ItemsTheSame(item: IBaseViewPager2AdapterItem): Boolean {
        return item is StoreBookItem &&
                item.book.bookId == book.bookId
    }

    override fun getLayoutId(): Int {
        return R.layout.recyclerview_item_promotion_book
    }

}
