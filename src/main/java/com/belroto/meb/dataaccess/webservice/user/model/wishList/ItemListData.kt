package com.belroto.meb.dataaccess.webservice.user.model.wishList

import unnamed.WishListEntry

/**
 * One page of a list: its entries, and the count of all the list's entries.
 */
data class ItemListData(val count: Int, val items: List<WishListEntry>?)
