/*
 * Parses promotion JSON with Gson and checks mapToPromotionBooks. It gives one PromotionBook per
 * item to buy, carrying the promotion's id, package ids and quotas, its benefits, and the server
 * date it is given. The second test covers a to-buy item with no category or prices and a
 * promotion whose to-buy list is empty.
 */
package com.belroto.meb.dataaccess.webservice.store.model.cache

import com.google.gson.Gson
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UserGetCachePromotionDataKtTest {

    @Test
    fun mapsPromotionsWithBenefitsFlagsPackageIdsAndQuotas() {
        // Category and price fields shared by the item to buy and the free-book benefit, all given
        // as strings.
        val prices = """"category_id": "4", "item_cover_price": "10", "item_baht_price": "9", "item_dollar_price": "1""""
        val json = """{"promotion_list": [{"promotion_id": 3, "promotion_name": "P",
            "package_book_id": "12,x, 34", "quota_max_order_success": 5, "quota_used_order_success": 2,
            "promotion_item_to_buy_list": [{"item_id_to_buy": 100, "cover_book_id": 55, "item_name": "Buy",
                "hall_award": true, "item_t1c_price": "300", $prices}],
            "promotion_benefit_list": [
                {"promotion_benefit_type": 1, "promotion_price_baht": 5.0},
                {"promotion_benefit_type": 2, "item_id_to_get_free": 200, "cover_book_id": 66, $prices},
                {"promotion_benefit_type": 4, "promotion_price_t1c": 150.0},
                {"promotion_benefit_type": 9}]}]}"""
        val data = Gson().fromJson(json, UserGetCachePromotionData::class.java)
        val serverDate = Date(0)

        // The single item to buy gives the single book: its bookId is cover_book_id 55 and its
        // itemId is item_id_to_buy 100.
        val book = data.promotion_list!!.mapToPromotionBooks(serverDate).single()

        assertEquals(3, book.promotionId)
        assertEquals(55, book.bookId)
        assertEquals(100, book.itemId)
        assertEquals("Buy", book.bookName)
        // priceBaht comes from item_baht_price "9", not from the cover or dollar price.
        assertEquals(9.0, book.priceBaht, 0.0)
        assertTrue(book.hallAward)
        assertEquals(serverDate, book.serverDateTime)
        val benefits = book.promotionBenefitList!!
        // Benefit type 9 is left out, so three of the four benefits remain, in their order.
        assertEquals(listOf(1, 2, 4), benefits.map { it.type })
        assertEquals(5.0, benefits[0].promotionPriceBaht, 0.0)
        assertEquals(66, benefits[1].book!!.bookId)
        assertTrue(book.hasDiscountBenefit && book.hasFreeBookBenefit && book.hasTheOneBenefit)
        assertFalse(book.hasRewardBenefit || book.hasLimitDateBenefit)
        assertEquals(150.0, book.theOneRedeemPrice, 0.0)
        // "x" and " 34", which has a leading space, both fail to parse and become 0, so "12,x, 34"
        // gives 12, 0, 0.
        assertEquals(listOf(12, 0, 0), book.packageBookIdList)
        assertEquals(5, book.quotaMaxOrderSuccess)
        assertEquals(2, book.quotaUsedOrderSuccess)
    }

    @Test
    fun toBuyItemsWithoutCategoryIdOrPricesAndEmptyToBuyListsKeepTheirPromotions() {
        val json = """{"promotion_list": [
            {"promotion_id": 1, "promotion_item_to_buy_list": [{"item_id_to_buy": 100, "item_name": "Buy"}]},
            {"promotion_id": 2, "promotion_item_to_buy_list": []}]}"""
        val data = Gson().fromJson(json, UserGetCachePromotionData::class.java)

        // The server date may be null.
        val books = data.promotion_list!!.mapToPromotionBooks(null)

        // The promotion with an empty to-buy list still yields a book, so both promotions stay, in
        // order.
        assertEquals(listOf(1, 2), books.map { it.promotionId })
        // Missing category_id and prices map to 0 instead of failing.
        assertEquals(0, books[0].categoryId)
        assertEquals(0.0, books[0].priceBaht, 0.0)
        assertEquals("Buy", books[0].bookName)
    }
}
