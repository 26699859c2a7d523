package unnamed

import com.google.gson.reflect.TypeToken

/**
 * A subscription package as the cart stores it in its database, as JSON.
 */
data class SubscriptionPackage(
        val subs_package_id: Int,
        val subs_issue_num: Int,
        val subs_price_baht: Double,
        val subs_price_dollar: Double,
        val subs_price_full: Double
) {

    companion object {
        /** The packages stored as a JSON list. */
        @JvmStatic
        fun parseList(json: String): List<SubscriptionPackage> =
                JsonUtil.fromJson(json, object : TypeToken<List<SubscriptionPackage>>() {}.type) ?: emptyList()

        /** The book ids stored as a JSON list. */
        @JvmStatic
        fun parseBookIds(json: String): List<Int> =
                JsonUtil.fromJson(json, object : TypeToken<List<Int>>() {}.type) ?: emptyList()
    }

    /** The package as one of [book]'s subscription items. */
    fun toSubscriptionItem(book: Book2) = SubscriptionItem().also {
        it.subsPackageId = subs_package_id
        it.subsIssueNum = subs_issue_num
        it.priceBaht = subs_price_baht
        it.priceDollar = subs_price_dollar
        it.priceFull = subs_price_full
    }
}
