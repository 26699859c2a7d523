package unnamed

/**
 * Downloads an audio book's file ("mp3meb").
 */
class Mp3MebDownloader(book: Book2, isMp3UsingTtsEnabled: Boolean) : BookDownloader(book, isMp3UsingTtsEnabled, "mp3meb")
