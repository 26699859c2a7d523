package unnamed

import com.belroto.meb.dataaccess.webservice.tag.response.TagData

/**
 * A book of the user's that has genre tags, with its tags.
 */
data class TagBookItem(
    val title: String,
    val categoryId: Int,
    val bookId: Int,
    val genreTags: List<TagData>
)
