package unnamed

/**
 * The species of a store article; its name is sent on the wire.
 */
enum class ArticleSpecies {
    REVIEW,
    NEWS
}
