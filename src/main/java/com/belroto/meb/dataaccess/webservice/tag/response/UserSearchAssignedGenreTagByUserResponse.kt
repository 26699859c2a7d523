package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * Data of GenreTags/userSearchAssignedGenreTagByUser: the page of the user's books that have tags,
 * and how many there are in all.
 */
data class UserSearchAssignedGenreTagByUserResponse(
    val count: Int,
    val assigned_list: List<AssignedGenreTagBookData>
)
