package unnamed

/**
 * Hears the series dialog's add to cart: the unowned books checked, then those left unchecked.
 */
class OnBookAddToCartListener(val onAddToCart: (List<Book2>, List<Book2>) -> Unit)
