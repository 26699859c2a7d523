/*
 * Parses search JSON with Gson and checks how toBusinessModels fills a model, from a complete
 * entry and from one that holds only rating_total.
 */
package com.belroto.meb.dataaccess.webservice.search.response

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BookSearchResultTest {

    @Test
    fun mapsResultsWithRatingFlagsAndMissingFields() {
        val json = """[{"book_id": 7, "book_name": "A", "rating_total": 45, "rating_count": 10,
            "hall_award": 1, "hall_movie": 0, "hall_bestseller": 2, "adult_only": 1,
            "user_id_publisher": "x", "promotion_price_baht": "12.5", "package_book_id": "12,x,7"},
            {"rating_total": 30}]"""
        val results = Gson().fromJson(json, Array<BookSearchResult>::class.java).toList()

        val (full, empty) = results.toBusinessModels()

        assertEquals(7, full.bookId)
        // rating is rating_total divided by rating_count, 45 / 10 = 4.5; the second entry has no
        // count and gets 0.
        assertEquals(4.5, full.rating, 0.0)
        assertEquals(10, full.ratingCount)
        // A flag of 1 is true, and a flag of 2 is false, just like 0.
        assertTrue(full.hallAward)
        assertFalse(full.hallMovie)
        assertFalse(full.hallBestSeller)
        assertTrue(full.adultOnly)
        // A publisher id that is not a number, "x", becomes 0, while the string "12.5" still
        // parses as a price.
        assertEquals(0, full.publisherId)
        assertEquals(12.5, full.promotionPriceBaht, 0.0)
        // A package id that fails to parse becomes 0 in its place, so the list keeps its length.
        assertEquals(listOf(12, 0, 7), full.packageBookIdList)

        assertEquals(0, empty.bookId)
        assertEquals("", empty.bookName)
        assertEquals(0.0, empty.rating, 0.0)
        assertFalse(empty.hallAward)
        assertEquals(0, empty.quotaMaxOrderSuccess)
        assertEquals(0.0, empty.promotionPriceBaht, 0.0)
        // A missing package_book_id gives null, not an empty list.
        assertNull(empty.packageBookIdList)
    }
}
