/*
 * Checks which row type mapToMyCloudListItemViewModels gives each entry of a mixed list of Book2
 * and BookPack objects built by book and pack.
 */
package com.belroto.meb.dataaccess.webservice.model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.Book2
import unnamed.BookPack
import unnamed.MyCloudBackItem
import unnamed.MyCloudBookItem
import unnamed.MyCloudPackItem

@RunWith(RobolectricTestRunner::class)
class MyCloudMappingTest {

    private fun book(id: Int) = Book2(id).apply { bookName = "Book $id"; author = "Ana Reyes"; publisherName = "Lantern" }

    private fun pack(vararg ids: Int) = BookPack(30, 0, "Harbor Tales", 5, "Lantern", 2, "Novels", "Ana Reyes")
        .apply { ids.forEach { add(book(it)) } }

    @Test
    fun anOpenedPackShowsItsBackRowFirstAndASingleBookPackAsABook() {
        // Book -6, with its negative id, becomes the back row and comes first. The two-book pack
        // stays a pack row, while the one-book pack maps to a book row, as the plain book 101
        // does.
        val rows = listOf(book(-6), pack(104, 105), pack(106), book(101)).mapToMyCloudListItemViewModels("/covers")
        assertEquals(
            listOf(MyCloudBackItem::class, MyCloudPackItem::class, MyCloudBookItem::class, MyCloudBookItem::class),
            rows.map { it::class }
        )
    }
}
