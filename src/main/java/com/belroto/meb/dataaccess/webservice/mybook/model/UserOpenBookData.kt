package com.belroto.meb.dataaccess.webservice.mybook.model

/**
 * The server's answer when a book is opened: its clock, and the reading positions it holds for the
 * book with the time each was stored ("yyyy-MM-dd HH:mm:ss").
 */
data class UserOpenBookData(
    val server_datetime: String?,
    val current_page_pdf: Int?,
    val reading_pdf_date: String?,
    val current_chapter_epub: Int?,
    val current_position_epub: Int?,
    val reading_epub_date: String?
)
