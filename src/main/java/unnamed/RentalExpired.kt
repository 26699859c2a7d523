package unnamed

/**
 * The rental is over.
 */
object RentalExpired : BookExpired()
