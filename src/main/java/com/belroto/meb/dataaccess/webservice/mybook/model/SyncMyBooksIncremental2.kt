package com.belroto.meb.dataaccess.webservice.mybook.model

import com.belroto.meb.asynctask.webservice.ResponseStatus

/**
 * The server's answer to one page of the sync of the user's books.
 */
data class SyncMyBooksIncremental2(
    val status: ResponseStatus?,
    val data: Data?
) {

    /**
     * One page of the sync: the books on the shelf and in the cloud, the ids moved to the cloud or
     * deleted since the version the app sent, and the version the app holds once it applied them.
     * A "full" version type lists every book on the shelf; "incremental" lists only the changed ones.
     */
    data class Data(
        val has_next_page: Boolean?,
        val version: Int?,
        val version_type: String?,
        val update: Boolean?,
        val bundle_type: Int?,
        val server_datetime: String?,
        val server_verifycode: String?,
        val books_in_shelf: List<SyncBookData>?,
        val books_in_cloud: List<CloudTitleData>?,
        val books_moved_to_cloud: List<Number>?,
        val books_deleted: List<Int>?
    )
}

/**
 * The pages fetched so far joined with [data], the next one: its lists follow the earlier pages',
 * and its other fields are the latest page's.
 */
fun sumData(previous: SyncMyBooksIncremental2.Data?, data: SyncMyBooksIncremental2.Data): SyncMyBooksIncremental2.Data {
    if (previous == null) {
        return data
    }
    fun <T> join(first: List<T>?, second: List<T>?): List<T>? =
        if (first == null && second == null) null else first.orEmpty() + second.orEmpty()
    return data.copy(
        books_in_shelf = join(previous.books_in_shelf, data.books_in_shelf),
        books_in_cloud = join(previous.books_in_cloud, data.books_in_cloud),
        books_moved_to_cloud = join(previous.books_moved_to_cloud, data.books_moved_to_cloud),
        books_deleted = join(previous.books_deleted, data.books_deleted)
    )
}
