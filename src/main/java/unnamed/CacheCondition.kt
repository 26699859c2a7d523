package unnamed

/**
 * The condition a store cache is filtered by; data is its name on the wire.
 */
enum class CacheCondition(val data: String) {
    NEW("new"),
    PAID("paid"),
    HALLOFFAME("halloffame"),
    RECOMMEND("recommend"),
    MOVIE("movie"),
    ANIME("anime"),
    AWARD("award"),
    BESTSELLER("bestseller"),
    TOPRATING("toprating"),
    MONTH("month"),
    ALL_CATEGORY("allcategory"),
    MAGAZINE("magazine"),
    NON_FICTION("nonfiction"),
    FREE("free"),
    PROMOTION("promotion"),
    YOU_MAY_ALSO_LIKE("youmayalsolike"),
    LIGHT_NOVEL("lightnovel"),
    CHAPTER_CARTOON("chaptercartoon"),
    AUDIO_FICTION_NEW("audiofictionnew"),
    AUDIO_FICTION_PAID("audiofictionpaid"),
    AUDIO_ETC_NEW("audioetcnew"),
    AUDIO_ETC_PAID("audioetcpaid"),
    SERIES("series")
}
