/*
 * Groups a list of books with groupBookToPack and checks the mixed list, the series map and
 * flatBookPack on one worked example.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BookPackKtTest {

    /**
     * Names come from the ids, so a pack's name can be matched against its series.
     */
    private fun book(id: Int, seriesId: Int = 0, subsId: Int = 0, hidden: Boolean = false) = Book2(id).apply {
        this.seriesId = seriesId
        seriesName = "series $seriesId"
        this.subsId = subsId
        subsName = "subs $subsId"
        isHidden = hidden
    }

    @Test
    fun groupsSeriesAndSubscriptionsUnwrapsSinglesAndLeavesOutHiddenPacks() {
        val plain = book(1)
        val s1 = book(2, seriesId = 10)
        val m1 = book(3, subsId = 20)
        val s2 = book(4, seriesId = 10)
        val solo = book(5, seriesId = 11)
        val m2 = book(8, subsId = 20)
        val books = listOf(plain, s1, m1, s2, solo, book(6, seriesId = 12, hidden = true), book(7, seriesId = 12, hidden = true), m2)

        // Expected result: plain stays as it is; series 10 (s1, s2) becomes a pack named "series
        // 10" in s1's place; subscription 20 (m1, m2) becomes a pack with seriesId 0; and the
        // single series 11 book is unwrapped. The hidden series 12 is left out of the mixed list
        // but kept in seriesPacksMap.
        val groups = books.groupBookToPack()

        val mixed = groups.mixedBooks
        assertEquals(4, mixed.size)
        assertSame(plain, mixed[0])
        assertEquals(listOf(s1, s2), (mixed[1] as BookPack).books)
        assertEquals("series 10", mixed[1].bookName)
        assertEquals(listOf(m1, m2), (mixed[2] as BookPack).books)
        assertEquals(0, mixed[2].seriesId)
        assertSame(solo, mixed[3])
        assertEquals(setOf(10, 11, 12), groups.seriesPacksMap.keys)
        assertTrue(groups.seriesPacksMap.getValue(12).isHidden)
        // flatBookPack expands each pack in place, giving plain, s1, s2, m1, m2, solo.
        assertEquals(listOf(plain, s1, s2, m1, m2, solo), mixed.flatBookPack())
    }
}
