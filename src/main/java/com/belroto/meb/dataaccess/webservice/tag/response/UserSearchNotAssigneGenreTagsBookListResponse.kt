package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * Data of GenreTags/userSearchNotAssigneGenreTagsBookList: the page of the user's books that have
 * no tags, and how many there are in all.
 */
data class UserSearchNotAssigneGenreTagsBookListResponse(
    val count: Int,
    val books: List<NotAssignedGenreTagBookData>
)
