/*
 * Parses a promotion item from JSON and checks the texts, visibilities and book detail data it
 * derives for a discount that also carries a gift.
 */
package unnamed

import android.view.View
import com.belroto.meb.store.bookdetail.BookDetailMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromotionBookItemTest {

    @Test
    fun aDiscountWithAGiftShowsBothAndTheGiftsValue() {
        val item = JsonUtil.fromJson<PromotionBookItem>(
            """{"bookId": 3, "title": "Salt and Ash", "fullPrice": 199.0, "salePrice": 149.0, "discountPercent": 25,
               "hasDiscount": true, "isPromotion": true, "giftItems": [{"book": {"bookId": 9, "bookName": "Sea Poems",
               "priceCover": 120.5, "thumbnailPath": "/covers/9/"}}]}""",
            PromotionBookItem::class.java
        )
        assertEquals("ลด 25% + แถมฟรี", item.discountText)
        assertEquals(View.VISIBLE, item.discountVisibility)
        // The struck-through price is the full price of 199.0, not the sale price.
        assertEquals("199.0", item.strikethroughPrice.toString())
        assertEquals(View.VISIBLE, item.priceVisibility)
        // The gift's cover price of 120.5 is shown as 120, with its fraction dropped.
        assertEquals("มูลค่า 120.-", item.priceText)
        // The name and thumbnail come from the gift book; the thumbnail is its path with small.gif
        // appended.
        assertEquals("Sea Poems", item.bookName)
        assertEquals("/covers/9/small.gif", item.thumbnailUrl)
        assertTrue(item.createViewPager2ItemFragment() is BookDetailMainFragment)
        val page = item.createSavedInstanceDataForBookDetail().page
        // The detail page opens on the item's own book 3, not on the gift's book 9.
        assertEquals(3 to true, page.bookId to page.isPromotion)
    }
}
