/*
 * Drives GenreTagRepositoryImpl against a store server started signed in. The await helper turns
 * each callback-style call into one value: the success value, or a (code, description) pair on
 * failure. The tests follow a book moving from the unassigned list to the assigned list, hidden
 * series and books dropping out of the unassigned list, tag search by name, and server refusals
 * reaching the failure callback.
 */
package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenreTagRepositoryImplTest {

    private val server = startStoreSignedIn()
    private val repository = GenreTagRepositoryImpl()

    @After
    fun stopTheServer() = server.stop(0)

    private fun sql(statement: String) = DatabaseUtil.write { execSQL(statement) }

    /** Runs [call] and waits for what it reports: the success value, or (code, description). */
    private fun await(call: (ok: (Any) -> Unit, failed: (Int?, String) -> Unit) -> Unit): Any {
        // Either callback stores its result here. A failure becomes a Pair, so tests compare it
        // with code to description.
        var outcome: Any? = null
        call({ outcome = it }, { code, description -> outcome = code to description })
        awaitMain { outcome != null }
        return outcome!!
    }

    /**
     * Success gives the unassigned book ids in order, so a test can compare them directly, or
     * compare the failure pair instead.
     */
    private fun unassignedIds(): Any = await { ok, failed ->
        repository.loadUnassignedTagBooks(Pagination(), false, { books -> ok(books.map { it.bookId }) }, failed)
    }

    @Test
    fun assignedTagsShowInTheAssignedListAndTheBooksTags() {
        // Harbour Nights 2 (103) is left out: its series already shows through 102.
        assertEquals(listOf(101, 102, 105), unassignedIds())
        assertEquals(Unit, await { ok, failed -> repository.assignGenreTags(101, listOf(2, 1), { ok(Unit) }, failed) })

        val pagination = Pagination()
        val assigned = await { ok, failed -> repository.loadAssignedTagBooks(1, pagination, ok, failed) } as List<*>
        val book = assigned.single() as TagBookItem
        assertEquals(listOf(101, 1), listOf(book.bookId, book.categoryId))
        assertEquals(listOf("Detective", "Mystery"), book.genreTags.map { it.tag_name })
        // One assigned book gives a total count of 1, one page, and current page 1.
        assertEquals(listOf(1, 1, 1), listOf(pagination.getTotalCount(), pagination.getPageCount(), pagination.getCurrentPage()))

        // The tags were sent as 2, 1 but come back for the book as 1, 2.
        val tags = await { ok, failed -> repository.getGenreTagsByBookId(101, "", { ok(it.map { tag -> tag.tag_id }) }, failed) }
        assertEquals(listOf(1, 2), tags)
        assertEquals(listOf(102, 105), unassignedIds())
    }

    @Test
    fun hiddenSeriesAndBooksStayOutOfTheUnassignedList() {
        sql("INSERT INTO hidden_series (user_name, series_id) VALUES ('reader', 5)")
        assertEquals(listOf(101, 105), unassignedIds())
        sql("INSERT INTO hidden_books (user_name, book_id) VALUES ('reader', 101), ('reader', 105)")
        // With every remaining book hidden, the call reports a failure with code 4 and "empty"
        // rather than an empty success.
        assertEquals(4 to "empty", unassignedIds())
    }

    @Test
    fun searchFindsTagsByName() {
        val found = await { ok, failed ->
            repository.searchGenreTags(null, null, "myst", null, "tag_name", "asc", null, null, { ok(it.map { tag -> tag.tag_name }) }, failed)
        }
        assertEquals(listOf("Cozy mystery", "Mystery"), found)
    }

    @Test
    fun serverRefusalReachesTheFailurePath() {
        assertEquals(400 to "Unknown tag 99", await { ok, failed -> repository.assignGenreTags(101, listOf(99), { ok(Unit) }, failed) })
        // Clearing is_current leaves no current user, and the call then ends in 401 "Unknown
        // user".
        sql("UPDATE users SET is_current = 0")
        assertEquals(401 to "Unknown user", unassignedIds())
    }
}
