// Stand-in for the app's Facebook analytics, whose SDK no registry here serves: does nothing.
package com.belroto.meb.facebook

import unnamed.Book2

/**
 * Facebook analytics stand-in: events are dropped.
 */
object FacebookManager {

    @JvmStatic
    fun logAddToCartEvent(book: Book2) {
    }
}
