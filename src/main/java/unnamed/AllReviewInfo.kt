package unnamed

/**
 * The user's review summary that goes with the books still to review.
 */
class AllReviewInfo
