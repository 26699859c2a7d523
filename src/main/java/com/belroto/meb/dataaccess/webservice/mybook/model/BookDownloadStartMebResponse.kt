package com.belroto.meb.dataaccess.webservice.mybook.model

import com.belroto.meb.asynctask.webservice.ResponseStatus

/**
 * The server's answer to the start of a book's download: the right to download it, as the content
 * keys and file paths of its main and alternate files, the book's data for a book not yet on the
 * device, and the public address the server saw.
 */
data class BookDownloadStartMebResponse(
    val status: ResponseStatus,
    val opt_key: String,
    val alter_opt_key: String?,
    val book_path: String,
    val book_path_spare: String?,
    val alter_book_path: String?,
    val alter_book_path_spare: String?,
    val page_count: Int,
    val alter_page_count: Int,
    val epub_chapter_count: Int?,
    val audio_chapter_list: List<AudioChapterListBookDownloadStartMebResponse>?,
    val public_ip_address: String?,
    val server_datetime: String?,
    val book_name: String?,
    val book_author: String?,
    val publisher_name: String?,
    val file_type: String?,
    val is_sample: Int?,
    val book_edition: Int?,
    val book_file_size: Int?,
    val borrow_expired_date: String?,
    val expire_type: String?,
    val alter_is_available: Int?,
    val alter_file_type: String?
)
