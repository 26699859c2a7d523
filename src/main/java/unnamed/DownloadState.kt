package unnamed

/**
 * Where a book's download stands.
 */
enum class DownloadState {
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    CANCELED,
    FAILED
}
