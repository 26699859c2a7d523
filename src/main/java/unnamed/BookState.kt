package unnamed

/**
 * What a shelf cell shows of its book: its reading period is over, its files are on the device, or
 * it is still to be downloaded.
 */
enum class BookState {
    EXPIRED,
    DOWNLOADED,
    NOT_DOWNLOADED
}
