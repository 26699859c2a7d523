package unnamed

/**
 * The kind of a store cache, and so of the store row that shows it; data is its name on the wire.
 */
sealed class CacheType(val data: String) {

    object ARTICLE : CacheType("article")
    object New : CacheType("new")
    object Magazine : CacheType("magazine")
    object NonFiction : CacheType("nonfiction")
    object Free : CacheType("free")
    object Promotion : CacheType("promotion")
    object YouMayAlsoLike : CacheType("youmayalsolike")
    object LightNovel : CacheType("lightnovel")
    object ChapterCartoon : CacheType("chaptercartoon")
    object AudioFictionNew : CacheType("audiofictionnew")
    object AudioFictionPaid : CacheType("audiofictionpaid")
    object AudioEtcNew : CacheType("audioetcnew")
    object AudioEtcPaid : CacheType("audioetcpaid")
    object AudioTopPaid : CacheType("audiotoppaid")
    object Series : CacheType("series")
    object CategoryShortcutList : CacheType("categoryshortcutlist")

    /** The row of one personal shortcut, a category the user picked, by its id. */
    data class Shortcut(val id: Int) : CacheType("shortcut")
}
