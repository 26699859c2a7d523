package unnamed

/**
 * A price choice of the flexible-price dialog.
 */
class PriceButtonViewModel
