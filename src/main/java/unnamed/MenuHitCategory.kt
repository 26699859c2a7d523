package unnamed

import com.belroto.meb.R

/**
 * The shortcuts of a store tab's menu-hit row: each opens the list of its condition.
 */
enum class MenuHitCategory(val titleResId: Int, val cacheCondition: CacheCondition) {
    ANIME(R.string.menu_hit_anime, CacheCondition.ANIME),
    MOVIE(R.string.menu_hit_movie, CacheCondition.MOVIE),
    AWARD(R.string.menu_hit_award, CacheCondition.AWARD),
    BEST_SELLER(R.string.menu_hit_best_seller, CacheCondition.BESTSELLER),
    TOP_RATING(R.string.menu_hit_top_rating, CacheCondition.TOPRATING),
    TOP_PAID_PER_MONTH(R.string.menu_hit_top_paid_per_month, CacheCondition.MONTH),
    SEE_ALL_CATEGORY(R.string.menu_hit_see_all_category, CacheCondition.ALL_CATEGORY);

    fun toMenuHitItem() = MenuHitItem(LocalizationHelper.getLocalizedString(titleResId), cacheCondition)
}
