package com.belroto.meb.dataaccess.webservice.tag.response

/**
 * Data of GenreTags/userSearchGenreTags: the page of tags found.
 */
data class UserSearchGenreTagsResponse(
    val tag_list: List<UserSearchGenreTagData>
)
