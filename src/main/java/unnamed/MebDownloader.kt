package unnamed

/**
 * Downloads a book's file in the store's own format ("meb").
 */
class MebDownloader(book: Book2, isMp3UsingTtsEnabled: Boolean) : BookDownloader(book, isMp3UsingTtsEnabled, "meb")
