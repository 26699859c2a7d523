/*
 * Turns cached promotion response data into app models. Each PromotionItemData becomes a
 * PromotionBook whose book fields are copied from a StoreItem, built from its first to-buy item
 * and converted with toBook2. Benefit entries go through the benefit mapper, which keeps only
 * types 1 to 5, and the resulting list then sets the book's per-type flags. The free-book benefit
 * builds its StoreItem with the same field rules written inline. Nulls become 0, empty strings or
 * false throughout, and four code fields are copied only when AppConfig.appCode is "NIP".
 */
@file:JvmName("UserGetCachePromotionDataKt")

package com.belroto.meb.dataaccess.webservice.store.model.cache

import java.util.Date
import unnamed.AppConfig
import unnamed.PromotionBenefit
import unnamed.PromotionBook
import unnamed.StoreItem
import unnamed.toBook2

/**
 * Builds one PromotionBenefit per recognised entry and keeps the input order; an empty receiver
 * yields an empty list.
 */
fun List<PromotionItemBenefitData>.mapToPromotionBenefitArrayList(): List<PromotionBenefit> {
    val arr = mutableListOf<PromotionBenefit>()

    this.forEach {
        // A null type reads as 0 and falls to else, so it is dropped like any type outside 1 to 5.
        // For types [1, 7, null, 3] the result holds two benefits. Inside each branch the type is
        // already known to be non-null, so the stored type equals the branch number.
        val benefit = when (it.promotion_benefit_type ?: 0) {
            // Discount benefit: the four prices, each 0.0 when absent.
            1 -> PromotionBenefit(
                    type = it.promotion_benefit_type ?: 0,
                    promotionPriceBaht = it.promotion_price_baht ?: 0.0,
                    promotionPriceDollar = it.promotion_price_dollar ?: 0.0,
                    originalPriceBaht = it.original_price_baht ?: 0.0,
                    originalPriceDollar = it.original_price_dollar ?: 0.0
            )

            // Free-book benefit: the free item is built as a StoreItem from the
            // item_id_to_get_free fields and converted with toBook2. Field by field it matches
            // mapToStoreItem, except that no T1C price is set.
            2 -> PromotionBenefit(
                    type = it.promotion_benefit_type ?: 0,
                    book = StoreItem(it.item_id_to_get_free ?: 0, it.item_type_to_get_free ?: "").apply {
                        publisher = it.item_publisher ?: ""
                        // A non-numeric id such as "12a" reads 0.
                        categoryId = it.category_id?.toIntOrNull() ?: 0
                        categoryName = it.category_name ?: ""
                        itemName = it.item_name ?: ""
                        author = it.item_author ?: ""
                        priceCover = it.item_cover_price?.toDoubleOrNull() ?: 0.0
                        priceBaht = it.item_baht_price?.toDoubleOrNull() ?: 0.0
                        priceDollar = it.item_dollar_price?.toDoubleOrNull() ?: 0.0
                        subsIssueNum = it.subs_issue_num ?: 0
                        rating = it.item_ratings ?: 0.0
                        fileType = it.file_type ?: ""
                        isHasStruct = it.has_struct ?: false
                        isNotSellInApple = it.not_sell_in_apple ?: false
                        userIdPublisher = it.user_id_publisher ?: 0
                        thumbnailPath = it.book_thumbnail_path ?: ""
                        hasSubsPackage = it.has_subs_package ?: false
                        subsId = it.subs_id ?: 0
                        ratingCount = it.rating_count ?: 0
                        subsName = it.subs_name ?: ""
                        coverBookId = it.cover_book_id ?: 0

                        // Outside the NIP app, these four codes stay as StoreItem left them.
                        if (AppConfig.appCode == "NIP") {
                            articleCode = it.article_code ?: ""
                            categoryCode = it.category_code ?: ""
                            publisherCode = it.publisher_code ?: ""
                            authorCode = it.author_code ?: ""
                        }
                        isHallMovie = it.hall_movie ?: false
                        isHallAward = it.hall_award ?: false
                        isHallBestseller = it.hall_bestseller ?: false
                        thumbnailEdition = it.thumbnail_edition ?: 0
                    }.toBook2()
            )

            // Reward benefit: the type, amount and unit of the reward, defaulting to empty or 0.
            3 -> PromotionBenefit(
                    type = it.promotion_benefit_type ?: 0,
                    rewardTypeToGetFree = it.reward_type_to_get_free ?: "",
                    rewardAmountToGetFree = it.reward_amount_to_get_free ?: 0,
                    rewardUnitToGetFree = it.reward_unit_to_get_free ?: ""
            )

            // Redeem price and point cover taken from the T1C fields; both are 0.0 when absent.
            4 -> PromotionBenefit(
                    type = it.promotion_benefit_type ?: 0,
                    theOneRedeemPrice = it.promotion_price_t1c ?: 0.0,
                    theOnePointCover = it.original_price_t1c ?: 0.0
            )

            // The limit date is passed through unchanged and may be null.
            5 -> PromotionBenefit(
                    type = it.promotion_benefit_type ?: 0,
                    limitDate = it.limit_date
            )
            else -> null
        }
        if (benefit != null) {
            arr.add(benefit)
        }
    }

    // Returns a read-only copy of the collected benefits.
    return arr.toList()
}

/**
 * Only the first to-buy item is read. A null or empty list leaves the item id 0 and skips every
 * field set in the block below.
 */
fun PromotionItemData.mapToPromotionBook(serverDate: Date?): PromotionBook {
    // Header fields come from the promotion itself, and the first to-buy item's id becomes the
    // book's id, or 0.
    val book = PromotionBook(
            this.promotion_item_to_buy_list?.firstOrNull()?.item_id_to_buy ?: 0,
            this.promotion_id ?: 0,
            this.promotion_name ?: "",
            this.promotion_level ?: 0,
            this.app_id ?: "",
            this.sale_platform ?: "")
            .apply {
                // The start and end dates are copied even when there is no to-buy item.
                promotionStartDate = this@mapToPromotionBook.promotion_start_date
                promotionEndDate = this@mapToPromotionBook.promotion_end_date
            }

    // Get global store item from PromotionItemToBuyData
    this.promotion_item_to_buy_list?.firstOrNull()?.let { itemToBuy ->
        book.storeItems = listOf(itemToBuy.mapToStoreItem())

        // A second StoreItem is built from the same entry and converted with toBook2, so that its
        // book fields can be copied onto the PromotionBook one by one.
        val book2 = itemToBuy.mapToStoreItem().toBook2()
        book.bookId = book2.bookId
        book.publisherName = book2.publisherName
        book.publisherId = book2.publisherId
        book.categoryName = book2.categoryName

        book.categoryId = book2.categoryId
        book.author = book2.author
        book.priceCover = book2.priceCover
        book.priceBaht = book2.priceBaht
        book.priceDollar = book2.priceDollar
        book.rating = book2.rating
        book.fileType = book2.fileType
        book.isHasStruct = book2.isHasStruct
        book.thumbnailPath = book2.thumbnailPath
        book.hasSubsPackage = book2.hasSubsPackage
        book.subsId = book2.subsId
        book.ratingCount = book2.ratingCount
        book.subsName = book2.subsName
        book.subsPackageArray = book2.subsPackageArray
        book.hallMovie = book2.hallMovie
        book.hallAward = book2.hallAward
        book.hallBestSeller = book2.hallBestSeller
        book.thumbnailEdition = book2.thumbnailEdition

        book.serverDateTime = serverDate

        book.bookEdition = book2.bookEdition
        book.bookName = book2.bookName
        book.itemId = book2.itemId
        book.buyAsSubscription = book2.buyAsSubscription
        // This T1C redeem price can be overwritten below by a type 4 benefit.
        book.theOneRedeemPrice = book2.theOneRedeemPrice
        book.theOnePointCover = book2.theOnePointCover

        // A null benefit list leaves promotionBenefitList null and every benefit flag untouched.
        book.promotionBenefitList = this.promotion_benefit_list?.mapToPromotionBenefitArrayList()
        // Mark which benefit types this promotion offers
        book.promotionBenefitList?.forEach {
            // Flags are only ever set to true, and the mapper has already removed types outside 1
            // to 5. If there are several type 4 benefits, the last one's redeem price wins.
            when (it.type) {
                1 -> book.hasDiscountBenefit = true
                2 -> book.hasFreeBookBenefit = true
                3 -> book.hasRewardBenefit = true
                4 -> book.apply {
                    hasTheOneBenefit = true
                    theOneRedeemPrice = it.theOneRedeemPrice
                }
                5 -> book.hasLimitDateBenefit = true
            }
        }

        // A null or blank value leaves packageBookIdList unchanged. Parts that do not parse become
        // 0, such as the empty middle of "12,,15" or " 15" with its leading space. So "12,,15"
        // gives [12, 0, 15].
        this.package_book_id?.let {
            if (it.isNotBlank()) {
                book.packageBookIdList = it.split(",").map { it.toIntOrNull() ?: 0 }
            }
        }

        // Missing quota counts read 0.
        book.quotaMaxOrderSuccess = this.quota_max_order_success ?: 0
        book.quotaUsedOrderSuccess = this.quota_used_order_success ?: 0
    }

    return book
}

/**
 * Each book gets the same serverDate. A missing or unparsable category id or price reads 0.
 */
fun List<PromotionItemData>.mapToPromotionBooks(serverDate: Date?): List<PromotionBook> = this.map { it.mapToPromotionBook(serverDate) }

/**
 * Builds a StoreItem from a to-buy entry. Ids and counts default to 0, strings to empty and flags
 * to false. The string prices and the category id parse to 0 when they are missing or non-numeric.
 */
fun PromotionItemToBuyData.mapToStoreItem(): StoreItem {
    return StoreItem(this.item_id_to_buy ?: 0, this.item_type_to_buy ?: "").apply {
        publisher = this@mapToStoreItem.item_publisher ?: ""
        categoryId = this@mapToStoreItem.category_id?.toIntOrNull() ?: 0
        categoryName = this@mapToStoreItem.category_name ?: ""
        itemName = this@mapToStoreItem.item_name ?: ""
        author = this@mapToStoreItem.item_author ?: ""
        priceCover = this@mapToStoreItem.item_cover_price?.toDoubleOrNull() ?: 0.0
        priceBaht = this@mapToStoreItem.item_baht_price?.toDoubleOrNull() ?: 0.0
        priceDollar = this@mapToStoreItem.item_dollar_price?.toDoubleOrNull() ?: 0.0
        subsIssueNum = this@mapToStoreItem.subs_issue_num ?: 0
        rating = this@mapToStoreItem.item_ratings ?: 0.0
        fileType = this@mapToStoreItem.file_type ?: ""
        isHasStruct = this@mapToStoreItem.has_struct ?: false
        isNotSellInApple = this@mapToStoreItem.not_sell_in_apple ?: false
        userIdPublisher = this@mapToStoreItem.user_id_publisher ?: 0
        thumbnailPath = this@mapToStoreItem.book_thumbnail_path ?: ""
        hasSubsPackage = this@mapToStoreItem.has_subs_package ?: false
        subsId = this@mapToStoreItem.subs_id ?: 0
        ratingCount = this@mapToStoreItem.rating_count ?: 0
        subsName = this@mapToStoreItem.subs_name ?: ""
        coverBookId = this@mapToStoreItem.cover_book_id ?: 0

        // The four code fields are copied only in the NIP app.
        if (AppConfig.appCode == "NIP") {
            articleCode = this@mapToStoreItem.article_code ?: ""
            categoryCode = this@mapToStoreItem.category_code ?: ""
            publisherCode = this@mapToStoreItem.publisher_code ?: ""
            authorCode = this@mapToStoreItem.author_code ?: ""
        }

        isHallMovie = this@mapToStoreItem.hall_movie ?: false
        isHallAward = this@mapToStoreItem.hall_award ?: false
        isHallBestseller = this@mapToStoreItem.hall_bestseller ?: false
        thumbnailEdition = this@mapToStoreItem.thumbnail_edition ?: 0

        // Parsed like the other prices, so a null or non-numeric value becomes 0.
        itemT1cPrice = this@mapToStoreItem.item_t1c_price?.toDoubleOrNull() ?: 0.0
    }
}
