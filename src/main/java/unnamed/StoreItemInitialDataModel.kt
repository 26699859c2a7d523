package unnamed

import com.belroto.meb.business.store.model.cache.CacheValue

/**
 * One row of a store tab as the tab is configured: its kind, the cache its books come from
 * (condition, value, cacheId; a null cacheId takes the tab's), its row type, its title and what
 * "see all" opens. Rows without books keep [CacheCondition.MONTH], a condition no row of a tab
 * loads, so they never take the paging of a row that does.
 */
class StoreItemInitialDataModel(
    val itemType: StoreItemType,
    val cacheType: CacheType? = null,
    val condition: CacheCondition = CacheCondition.MONTH,
    val value: CacheValue = CacheValue.empty(),
    val cacheId: CacheIdType? = null,
    val customCondition: CacheCondition? = null,
    val titleResId: Int? = null,
    val sectionInfo: SectionInfo? = null
) {

    /**
     * The title and kind of the section a row's "see all" opens.
     */
    class SectionInfo(private val titleResId: Int, val sectionType: SectionType) {
        val title: String
            get() = LocalizationHelper.getLocalizedString(titleResId)
    }
}
