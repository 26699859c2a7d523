package com.belroto.meb.dataaccess.webservice.user.model.wishList

/**
 * The "userAddItemListToWishList" call: books added to one of the user's lists.
 */
class UserAddItemListToWishList {

    /** Adds [items] to the list [list_type] (the wish list unless told). */
    data class Request(val token: String, val items: List<Item>, val list_type: Int? = null) {

        /** A book to add, with the user's note on it. */
        data class Item(val book_id: Int, val description: String? = null)
    }

    /** Why the books could not be added. */
    data class Fail(val message: String)
}
