/*
 * Converts web-service book records (cloud titles and books, sync payloads, store cache and item
 * data, series items) into the app's Book model, and converts Book and BookPack into My Shelf and
 * My Cloud row view models. Cloud titles go through the per-book cloud mapping and are then either
 * returned as one Book or grouped into a BookPack. Sync data builds a bare Book and fills it
 * through updateWithBookData, which merges audio chapters through updateAudioChapterList. The
 * shelf mappers read the finished Book fields and ask getMyBookManager for the book state, and the
 * cloud list mapper picks a row type for each entry.
 */
@file:JvmName("BookMapper")

package com.belroto.meb.dataaccess.webservice.model

import com.belroto.meb.dataaccess.webservice.mybook.model.AudioChapterListBookDownloadStartMebResponse
import com.belroto.meb.dataaccess.webservice.mybook.model.CloudBookData
import com.belroto.meb.dataaccess.webservice.mybook.model.CloudTitleData
import com.belroto.meb.dataaccess.webservice.mybook.model.SyncAudioChapterData
import com.belroto.meb.dataaccess.webservice.mybook.model.SyncBookData
import com.belroto.meb.dataaccess.webservice.store.model.book.CacheBookData
import com.belroto.meb.dataaccess.webservice.store.model.book.ItemBookData
import com.belroto.meb.dataaccess.webservice.store.model.book.ItemPackageData
import com.belroto.meb.dataaccess.webservice.store.model.cache.SeriesItem
import com.belroto.meb.reader.model.ReadingDirection
import java.util.Date
import unnamed.AppLogger
import unnamed.getMyBookManager
import unnamed.Book
import unnamed.BookPack
import unnamed.Constants
import unnamed.ContentType
import unnamed.DateFormats
import unnamed.MyCloudBackItem
import unnamed.MyCloudBookItem
import unnamed.MyCloudListItem
import unnamed.MyCloudPackItem
import unnamed.MyShelfBackButtonGridItemViewModel
import unnamed.MyShelfBackButtonListItemViewModel
import unnamed.MyShelfBookGridItemViewModel
import unnamed.MyShelfBookLargeCoverItemViewModel
import unnamed.MyShelfBookListItemViewModel
import unnamed.MyShelfBookPackGridItemViewModel
import unnamed.MyShelfBookPackLargeCoverItemViewModel
import unnamed.MyShelfBookPackListItemViewModel
import unnamed.MyShelfRowMarginGridItemViewModel
import unnamed.MyShelfRowMarginListItemViewModel
import unnamed.SubscriptionItem
import unnamed.ifTrue
import unnamed.nullOrBlank
import unnamed.nullOrBoolean
import unnamed.nullOrNumber
import unnamed.orElse
import unnamed.toJson

/**
 * Collapses a cloud title into one Book or a BookPack. A null or empty book_list gives null. One
 * book, or series and subscription ids that are both 0, gives the first mapped book unwrapped.
 * Otherwise a pack is built: a title with series_id 12 and three books becomes a BookPack holding
 * all three, named after the series.
 */
fun CloudTitleData.mapToBook(): Book? {
    val bookList = book_list
        ?.map { it.mapToBook() }
        ?: listOf()

    // Returns early when no book could be mapped, so the pack code below always has a first book.
    val firstBook = bookList.firstOrNull() ?: return null
    // Both ids must be 0 to skip grouping; if either one is set and there are two or more books, a
    // pack is built.
    if (bookList.size == 1 ||
            (series_id.nullOrNumber() == 0 && subs_id.nullOrNumber() == 0)) {
        return firstBook
    }

    val seriesId = series_id.nullOrNumber()
    val subsId = subs_id.nullOrNumber()
    // series_name is used whenever series_id is present; if series_id is null, or series_name
    // itself is null, the elvis falls through to subs_name.
    val nextLevelName = (series_id?.let { series_name } ?: subs_name)

    // Publisher, category and author for the whole pack are copied from the first book only.
    // setBooks receives the books in book_list order.
    return BookPack(
        seriesId,
        subsId,
        nextLevelName,
        firstBook.publisherId.nullOrNumber(),
        firstBook.publisherName.nullOrBlank(),
        firstBook.categoryId.nullOrNumber(),
        firstBook.categoryName.nullOrBlank(),
        firstBook.author.nullOrBlank()
    ).also { it.setBooks(bookList) }
}

/**
 * Titles whose book list is empty map to null and are dropped, so the result can be shorter than
 * the input.
 */
fun List<CloudTitleData>.mapToBooks(): List<Book> =
    mapNotNull { it.mapToBook() }

/**
 * Builds a Book from one cloud book entry, normalising each field through the null helpers. The
 * three reading dates are copied as they arrive, with no conversion.
 */
fun CloudBookData.mapToBook(): Book {
    val book = Book(book_id.nullOrNumber())
    book.bookName = book_name.nullOrBlank()
    book.author = book_author.nullOrBlank()
    book.publisherId = publisher_id.nullOrNumber()
    book.publisherName = publisher_name.nullOrBlank()
    book.categoryId = category_id.nullOrNumber()

    book.thumbnailPath = book_thumbnail_path.nullOrBlank()
    book.thumbnailEdition = thumbnail_edition.nullOrNumber()

    book.priceBaht = book_baht_price.nullOrNumber()
    book.theOneRedeemPrice = book_t1c_price.nullOrNumber()
    book.priceDollar = book_dollar_price.nullOrNumber()

    // subs_id is parsed from text here, so a non-numeric value turns into null before the number
    // helper sees it.
    book.subsId = subs_id?.toIntOrNull().nullOrNumber()
    book.subsName = subs_name.nullOrBlank()

    book.seriesId = series_id.nullOrNumber()
    book.seriesName = series_name.nullOrBlank()
    book.seriesIssueId = series_issue_id.nullOrNumber()

    book.contentType = ContentType.fromValue(content_type.nullOrBlank())

    // A present buy_date is formatted to a string with the ISO short date format; a null stays
    // null.
    book.buyDate = buy_date?.run { DateFormats.isoShortDate().format(this) }

    book.readingDatePdf = reading_pdf_date
    book.readingDateEpub = reading_epub_date
    book.readingDateAudio = reading_audio_datetime
    return book
}

/**
 * Overwrites nearly every Book field from a sync payload, and the order of steps matters. isSample
 * must be set before pageCount, and pageCount before currentPagePdf. currentPagePdf is stored
 * zero-based: synced page 5 becomes 4, and with no synced page an inverted book of 200 pages
 * becomes 199, otherwise 0.
 */
fun Book.updateWithBookData(data: SyncBookData) {
    bookName = data.book_name.nullOrBlank()
    author = data.book_author.nullOrBlank()
    publisherId = data.publisher_id.nullOrNumber()
    publisherName = data.publisher_name.nullOrBlank()
    categoryId = data.category_id.nullOrNumber()
    categoryName = data.category_name.nullOrBlank()

    // isSample is read by the pageCount and alterPageCount lines below, so it has to be assigned
    // first.
    isSample = data.is_sample.nullOrBoolean()
    bookFileSize = data.book_file_size.nullOrNumber()
    sampleFileSize = data.sample_file_size.nullOrNumber()
    // page_count wins when present. Otherwise the sample file count is used for a sample and the
    // full book file count for a purchased book.
    pageCount = data.page_count
            .nullOrNumber((if (isSample) data.sample_file_count else data.book_file_count).nullOrNumber())
    bookEdition = data.book_edition.nullOrNumber()

    buyDate = data.buy_date.nullOrBlank()

    thumbnailPath = data.book_thumbnail_path
    thumbnailEdition = data.thumbnail_edition.nullOrNumber(1)

    packSize = data.pack_size.nullOrNumber()

    relatedBook = data.book_related.nullOrBlank()
    relatedScore = data.book_related_score.nullOrBlank()

    subsId = data.subs_id?.toIntOrNull().nullOrNumber()
    subsName = data.subs_name.nullOrBlank()

    fileType = data.file_type.nullOrBlank()
    hasStruct = data.has_struct.nullOrBoolean()
    bookIdOffset = data.book_id_offset.nullOrNumber()
    // readingDirection is assigned here, before the PDF start page below reads
    // isInvertReadDirection.
    readingDirection = ReadingDirection.fromTypeValue(data.invert_read_direction.nullOrNumber())

    // In a library app type, a missing date becomes the epoch string rather than empty. The shelf
    // mappers treat any non-empty borrowExpiredDate as a borrow, so such a book gets a borrow flag
    // set.
    borrowExpiredDate = data.borrow_expired_date.nullOrBlank(
            if (Constants.APP_TYPE.contains("library")) "1970-01-01 00:00:00" else "")
    expireType = data.expire_type.nullOrBlank()

    tocversion = data.toc_ver.nullOrNumber()

    seriesId = data.series_id.nullOrNumber()
    seriesName = data.series_name.nullOrBlank()
    seriesIssueId = data.series_issue_id.nullOrNumber()

    isAllowCapture = data.allow_capture.nullOrBoolean()

    // The alternate-format sizes, counts, edition and pack size are given -1 when missing, while
    // the main fields use the helper's plain form.
    setIsAlterAvailable(data.alter_is_available.nullOrBoolean())
    alterBookFileSize = data.alter_book_file_size.nullOrNumber(-1)
    alterSampleFileSize = data.alter_sample_file_size.nullOrNumber(-1)
    // Mirrors the pageCount rule for the alternate format, with -1 passed to the file-count
    // fallback.
    alterPageCount = data.alter_page_count
            .nullOrNumber((if (isSample) data.alter_sample_file_count else data.alter_book_file_count).nullOrNumber(-1))
    alterBookEdition = data.alter_book_edition.nullOrNumber(-1)
    alterPackSize = data.alter_pack_size.nullOrNumber(-1)
    alterFileType = data.alter_file_type.nullOrBlank()

    parentPackageBookId = data.parent_package_book_id.nullOrNumber()
    pdfPageStartOffset = data.pdf_start.nullOrNumber()
    pdfPageEndOffset = data.pdf_end.nullOrNumber()

    contentType = ContentType.fromValue(data.content_type.nullOrBlank())

    // PDF: without a synced page, start at the last page for inverted reading, else the first
    currentPagePdf = data.current_page_pdf
            .nullOrNumber(isInvertReadDirection.ifTrue(pageCount).orElse(1)) - 1

    readingDatePdf = data.reading_pdf_date

    // Epub
    currentChapterEpub = data.current_chapter_epub.nullOrNumber()
    currentPositionEpub = data.current_position_epub.nullOrNumber()
    chapterCountEpub = data.epub_chapter_count.nullOrNumber()

    readingDateEpub = data.reading_epub_date

    // Audio
    currentChapterAudio = data.current_chapter_audio.nullOrNumber()
    currentSecAudio = data.current_sec_audio.nullOrNumber()
    // The existing chapter list is read into a local before audioChapterList is reassigned.
    val cachedChapters = audioBookChapters
    // With no existing chapters, the incoming list is stored as JSON, or as an empty string when
    // the payload has none. Otherwise the incoming list is merged into the existing chapters.
    audioChapterList = if (cachedChapters == null) {
        data.audio_chapter_list?.toJson() ?: ""
    } else {
        cachedChapters.updateAudioChapterList(data.audio_chapter_list.orEmpty())
    }

    readingDateAudio = data.reading_audio_datetime
}

/**
 * Merges synced audio chapters into existing ones, keyed by sequence_no, and returns the sorted
 * result as JSON. If the receiver repeats a sequence_no, associateBy keeps the last one. For
 * example, existing chapters 1 (duration 30) and 2 (duration 40), merged with 2 (id 9, no
 * duration) and 3 (duration 50), give chapters 1, 2 (id 9, duration 40) and 3 (duration 50).
 */
fun List<AudioChapterListBookDownloadStartMebResponse>.updateAudioChapterList(
        newList: List<SyncAudioChapterData>
): String? = associateBy { it.sequence_no }
        .toMutableMap()
        .run {
            // Incoming chapters without a sequence_no are skipped, which is why the !! below
            // cannot fail.
            for (chapterData in newList.filter { it.sequence_no != null }) {
                val chapter = get(chapterData.sequence_no)
                if (chapter == null) {
                    // A sequence number not seen before creates a new chapter, with a missing id
                    // or duration stored as 0.
                    put(chapterData.sequence_no!!, AudioChapterListBookDownloadStartMebResponse(
                            chapter_id = chapterData.chapter_id ?: 0,
                            duration = chapterData.duration ?: 0,
                            sequence_no = chapterData.sequence_no ?: 0
                    ))
                } else {
                    // A known chapter keeps each of its own values wherever the incoming one is
                    // null. The key stays the same because the incoming sequence_no equals it.
                    put(chapter.sequence_no, chapter.copy(
                            chapter_id = chapterData.chapter_id ?: chapter.chapter_id,
                            duration = chapterData.duration ?: chapter.duration,
                            sequence_no = chapterData.sequence_no ?: chapter.sequence_no
                    ))
                }
            }

            // Returns the merged values from run, and they are then sorted ascending by
            // sequence_no before serialising.
            values
        }
        .toList()
        .sortedWith(Comparator { e0, e1 -> compareValues(e0.sequence_no, e1.sequence_no) })
        .toJson()

/**
 * Builds a Book from store cache data. The fallbacks here lean on values set just before them, so
 * the order of assignments matters.
 */
fun CacheBookData.mapToBook(): Book {
    val book = Book(book_id.nullOrNumber())
    book.bookName = book_name.nullOrBlank()
    book.author = book_author.nullOrBlank()
    // book_publisher is preferred, and publisher_name is passed as the fallback.
    book.publisherName = book_publisher.nullOrBlank(publisher_name.nullOrBlank())

    book.priceBaht = book_baht_price.nullOrNumber()
    book.priceCover = book_cover_price.nullOrNumber()
    book.priceDollar = book_dollar_price.nullOrNumber()
    // buyingPrice is given priceBaht as its fallback, so priceBaht must already be assigned on the
    // line above.
    book.buyingPrice = buying_price.nullOrNumber(book.priceBaht)

    book.rating = book_ratings.nullOrNumber()
    book.ratingCount = rating_count.nullOrNumber()

    book.thumbnailPath = book_thumbnail_path
    book.thumbnailEdition = thumbnail_edition.nullOrNumber(1)

    book.categoryId = category_id.nullOrNumber()
    book.categoryName = category_name.nullOrBlank()
    book.publisherId = user_id_publisher.nullOrNumber()

    book.subsId = subs_id.nullOrNumber()
    // A missing subscription name falls back to the literal "Magazine".
    book.subsName = subs_name.nullOrBlank("Magazine")
    book.hasSubsPackage = has_subs_package.nullOrBoolean()

    book.articleCode = article_code.nullOrBlank()
    book.hasStruct = has_struct.nullOrBoolean()
    book.fileType = file_type.nullOrBlank()

    book.hallMovie = hall_movie.nullOrBoolean()
    book.hallAward = hall_award.nullOrBoolean()
    book.hallBestSeller = hall_bestseller.nullOrBoolean()

    book.theOneRedeemPrice = book_t1c_price.nullOrNumber()

    book.flexiblePricingEnable = flexible_pricing_enable.nullOrBoolean()
    book.flexiblePricingDescription = flexible_pricing_description.nullOrBlank()

    book.buyAsSubscription = buy_as_subs.nullOrBoolean()
    book.buyAsBundle = buy_as_bundle.nullOrBoolean()
    book.promotionBenefitTypeList = ArrayList(promotion_benefit_type_list ?: arrayListOf())
    book.audioChapterList = audio_chapter_list
    book.bookPath = book_path

    book.shopCampaign = is_shop_campaign.nullOrBoolean()
    book.seriesIssueId = series_issue_id.nullOrNumber()

    // A comma-separated id list is split, and each piece that is not an integer becomes 0.
    // "12,ab,7" gives [12, 0, 7], and " 7" also gives 0 because of the space.
    if (!package_book_id.isNullOrBlank()) {
        book.packageBookIdList = package_book_id
                .split(",")
                .map { it.toIntOrNull() ?: 0 }
    }

    book.groupBook = render_as_group.nullOrBoolean(false)
    book.seriesIsFinal = is_completed.nullOrBoolean(false)
    book.seriesIssueCount = issue_count.nullOrNumber()
    book.seriesName = series_name.nullOrBlank()
    book.seriesId = series_id.nullOrNumber()

    book.quotaMaxOrderSuccess = quota_max_order_success.nullOrNumber()
    book.quotaUsedOrderSuccess = quota_used_order_success.nullOrNumber()

    // The promotion and original prices arrive as text; anything that does not parse as a Double
    // is stored as 0.0.
    book.promotionPriceBaht = promotion_price_baht.nullOrBlank().toDoubleOrNull() ?: 0.0
    book.promotionPriceDollar = promotion_price_dollar.nullOrBlank().toDoubleOrNull() ?: 0.0
    book.originalPriceBaht = original_price_baht.nullOrBlank().toDoubleOrNull() ?: 0.0
    book.originalPriceDollar = original_price_dollar.nullOrBlank().toDoubleOrNull() ?: 0.0
    book.promotionEndDate_ = promotion_end_date
    // Stays null when the record has no packages; otherwise each package is converted to a
    // SubscriptionItem.
    book.subsPackageArray = packages?.map { it.toSubscription() }
    return book
}

/**
 * Copies the package id, issue count and the three prices of one store package into a new
 * SubscriptionItem.
 */
private fun ItemPackageData.toSubscription() = SubscriptionItem().also {
    it.subsPackageId = subs_package_id.nullOrNumber()
    it.subsIssueNum = subs_issue_num.nullOrNumber()
    it.priceBaht = subs_price_baht.nullOrNumber()
    it.priceDollar = subs_price_dollar.nullOrNumber()
    it.priceFull = subs_price_full.nullOrNumber()
}

/**
 * Builds a Book from a store item. cover_book_id is used both for the constructor and again for
 * bookId. Flags arrive as numbers: only the value 1 becomes true, and a missing value is given 0,
 * so it reads false. publisherName is copied without normalising.
 */
fun ItemBookData.mapToBook(): Book {
    val book = Book(cover_book_id.nullOrNumber())
    book.itemId = item_id.nullOrNumber()
    book.publisherName = item_publisher
    book.categoryId = category_id?.toInt().nullOrNumber()
    book.categoryName = category_name.nullOrBlank()
    book.bookName = item_name.nullOrBlank()
    book.author = item_author.nullOrBlank()
    book.priceCover = item_cover_price?.toDouble().nullOrNumber()
    book.priceBaht = item_baht_price?.toDouble().nullOrNumber()
    book.priceDollar = item_dollar_price?.toDouble().nullOrNumber()

    book.rating = item_ratings?.toDouble().nullOrNumber()
    book.fileType = file_type.nullOrBlank()
    book.hasStruct = has_struct.nullOrNumber(0) == 1
    book.publisherId = user_id_publisher.nullOrNumber()
    book.thumbnailPath = book_thumbnail_path.nullOrBlank()
    book.hasSubsPackage = has_subs_package.nullOrNumber(0) == 1
    book.subsId = subs_id.nullOrNumber()
    book.ratingCount = rating_count.nullOrNumber()
    book.subsName = subs_name.nullOrBlank()
    book.bookId = cover_book_id.nullOrNumber()
    book.articleCode = article_code.nullOrBlank()
    book.categoryCode = category_code.nullOrBlank()
    book.publisherCode = publisher_code.nullOrBlank()
    book.authorCode = author_code.nullOrBlank()

    book.hallMovie = hall_movie.nullOrNumber(0) == 1
    book.hallAward = hall_award.nullOrNumber(0) == 1
    book.hallBestSeller = hall_bestseller.nullOrNumber(0) == 1

    book.thumbnailEdition = thumbnail_edition.nullOrNumber()

    book.flexiblePricingEnable = flexible_pricing_enable.nullOrNumber(0) == 1
    book.flexiblePricingDescription = flexible_pricing_description.nullOrBlank()
    book.promotionBenefitTypeList = ArrayList(promotion_benefit_type_list ?: arrayListOf())

    book.shopCampaign = is_shop_campaign.nullOrNumber(0) == 1

    // packages may not exist
    book.subsPackageArray = packages?.map { it.toSubscription() }

    return book
}

/**
 * Maps a series entry to a Book that is always marked as a group book, so it is shown as a series
 * rather than a single issue.
 */
fun SeriesItem.mapToBook(): Book {
    val book = Book(bookId.nullOrNumber())
    book.seriesId = seriesId.nullOrNumber()
    book.seriesName = seriesName.nullOrBlank()
    book.publisherId = userIdPublisher.nullOrNumber()
    book.publisherName = publisherName.nullOrBlank()

    book.thumbnailPath = bookThumbnailPath.nullOrBlank()

    book.seriesIsFinal = isCompleted.nullOrBoolean()
    book.seriesIssueCount = issueCount.nullOrNumber()

    book.shopCampaign = isShopCampaign.nullOrBoolean()
    book.groupBook = true
    return book
}

/**
 * Creates a Book from sync data by filling an empty Book through updateWithBookData, then fixing
 * the buy date and the start page.
 */
fun SyncBookData.mapToBook(): Book = Book(book_id.nullOrNumber())
        .also {
            it.updateWithBookData(this)

            // The current local date, as a string, is used to fill in or cap the buy date.
            val localDate = AppLogger.toLocalDateString(Date())
            val buyDate = it.buyDate
            // A missing buy date, or the value "0", becomes today. Because the check is a string
            // comparison, a date ordering after today is replaced by today.
            if (buyDate != null && buyDate != "0") {
                // a buy date in the future is clamped to today
                if (buyDate > localDate) {
                    it.buyDate = localDate
                }
            } else {
                it.buyDate = localDate
            }

            // The start page is zero-based: an inverted book with pageCount 120 starts at 119, and
            // any other book starts at 0.
            it.currentPage = if (it.isInvertReadDirection) it.pageCount - 1 else 0
        }

/**
 * The row-margin and back-button items below carry only the book id and the list position.
 */
fun Book.mapToMyShelfRowMarginListItemViewModel(position: Int) =
        MyShelfRowMarginListItemViewModel(bookId, position)

fun Book.mapToMyShelfRowMarginGridItemViewModel(position: Int) =
        MyShelfRowMarginGridItemViewModel(bookId, position)

fun Book.mapToMyShelfBackButtonListItemViewModel(position: Int) =
        MyShelfBackButtonListItemViewModel(bookId, position)

fun Book.mapToMyShelfBackButtonGridItemViewModel(position: Int) =
        MyShelfBackButtonGridItemViewModel(bookId, position)

/**
 * Builds a list row for one book. The cover file path is the cover folder plus the id plus
 * ".jpgmeb", and the issue sequence is -1 when hidden. When borrowExpiredDate is non-empty,
 * exactly one borrow flag is true: the promotion flag when expireType is "promotion", the start
 * flag otherwise. When the date is empty, both flags are false.
 */
fun Book.mapToMyShelfBookListItemViewModel(
        position: Int,
        showSeriesIssueSequence: Boolean,
        myShelfFakeGroupingEnabled: Boolean
) = MyShelfBookListItemViewModel(
        bookId = bookId,
        position = position,

        bookName = bookName,
        bookAuthor = author,
        bookPublisher = publisherName,

        bookFolder = "${Constants.getCoverFolder()}${bookId}.jpgmeb",
        bookThumbnail = thumbnailPath,
        thumbnailEdition = thumbnailEdition,

        seriesIssueSequence = if (showSeriesIssueSequence) seriesIssueId else -1,
        borrowExpiredDate = borrowExpiredDate,
        isStartBorrow = !borrowExpiredDate.isNullOrEmpty() && "promotion" != expireType,
        isPromotionBorrow = !borrowExpiredDate.isNullOrEmpty() && "promotion" == expireType,
        isAudio = isAudio
).also {
    it.badges().sampleBadge().set(isSample)
    // The new-edition badge is suppressed whenever fake grouping is on, even if the book has a new
    // edition.
    it.badges().newEditionBadge().set(hasNewEdition && !myShelfFakeGroupingEnabled)
    // The book's state is looked up from the shared book manager each time a row is built.
    it.state().set(getMyBookManager().getBookState(this))
}

/**
 * Same rules as the list row, but the grid item carries no author or publisher.
 */
fun Book.mapToMyShelfBookGridItemViewModel(
        position: Int,
        showSeriesIssueSequence: Boolean,
        myShelfFakeGroupingEnabled: Boolean
) = MyShelfBookGridItemViewModel(
        bookId = bookId,
        position = position,
        bookName = bookName,
        bookFolder = "${Constants.getCoverFolder()}${bookId}.jpgmeb",
        bookThumbnail = thumbnailPath,
        thumbnailEdition = thumbnailEdition,
        seriesIssueSequence = if (showSeriesIssueSequence) seriesIssueId else -1,
        borrowExpiredDate = borrowExpiredDate,
        isStartBorrow = !borrowExpiredDate.isNullOrEmpty() && "promotion" != expireType,
        isPromotionBorrow = !borrowExpiredDate.isNullOrEmpty() && "promotion" == expireType,
        isAudio = isAudio
).also {
    it.badges().sampleBadge().set(isSample)
    it.badges().newEditionBadge().set(hasNewEdition && !myShelfFakeGroupingEnabled)
    it.state().set(getMyBookManager().getBookState(this))
}

/**
 * Same rules as the grid row, applied to the large cover item.
 */
fun Book.mapToMyShelfBookLargeCoverItemViewModel(
        position: Int,
        showSeriesIssueSequence: Boolean,
        myShelfFakeGroupingEnabled: Boolean
) = MyShelfBookLargeCoverItemViewModel(
        bookId = bookId,
        position = position,
        bookName = bookName,
        bookFolder = "${Constants.getCoverFolder()}${bookId}.jpgmeb",
        bookThumbnail = thumbnailPath,
        thumbnailEdition = thumbnailEdition,
        seriesIssueSequence = if (showSeriesIssueSequence) seriesIssueId else -1,
        borrowExpiredDate = borrowExpiredDate,
        isStartBorrow = !borrowExpiredDate.isNullOrEmpty() && "promotion" != expireType,
        isPromotionBorrow = !borrowExpiredDate.isNullOrEmpty() && "promotion" == expireType,
        isAudio = isAudio
).also { m ->
    m.badges().sampleBadge().set(isSample)
    m.badges().newEditionBadge().set(hasNewEdition && !myShelfFakeGroupingEnabled)
    m.state().set(getMyBookManager().getBookState(this))
}

/**
 * Builds a list row for a pack. Author, publisher and the borrow flags come from firstBook(),
 * while isAudio comes from the first entry of sortedBookList(), defaulting to false. No sample
 * badge or book state is set for packs.
 */
fun BookPack.mapToMyShelfBookPackListItemViewModel(
        position: Int,
        myShelfFakeGroupingEnabled: Boolean
) = MyShelfBookPackListItemViewModel(
        bookId = bookId,
        position = position,

        seriesId = seriesId(),
        subsId = subsId(),
        annualScoops = sortedBookList(),

        seriesName = bookName,
        bookAuthor = firstBook()?.author.nullOrBlank(),
        bookPublisher = firstBook()?.publisherName.nullOrBlank(),

        bookThumbnail = thumbnailPath,
        thumbnailEdition = thumbnailEdition,

        borrowExpiredDate = firstBook()?.borrowExpiredDate,
        isStartBorrow = !firstBook()?.borrowExpiredDate.isNullOrEmpty() && "promotion" != firstBook()?.expireType,
        isPromotionBorrow = !firstBook()?.borrowExpiredDate.isNullOrEmpty() && "promotion" == firstBook()?.expireType,
        isAudio = sortedBookList()?.firstOrNull()?.isAudio ?: false
).also { m ->
    m.books().firstOrNull()?.also {
        // The new-edition badge reflects only the first book of the view model's own list, and
        // fake grouping suppresses it as for single books.
        m.badges().newEditionBadge().set(it.hasNewEdition && !myShelfFakeGroupingEnabled)
    }
}

/**
 * Grid counterpart of the pack list row, without author or publisher.
 */
fun BookPack.mapToMyShelfBookPackGridItemViewModel(
        position: Int,
        myShelfFakeGroupingEnabled: Boolean
) = MyShelfBookPackGridItemViewModel(
        bookId = bookId,
        position = position,
        seriesName = bookName,
        seriesId = seriesId(),
        subsId = subsId(),
        annualScoops = sortedBookList(),
        bookThumbnail = thumbnailPath,
        thumbnailEdition = thumbnailEdition,

        borrowExpiredDate = firstBook()?.borrowExpiredDate,
        isStartBorrow = !firstBook()?.borrowExpiredDate.isNullOrEmpty() && "promotion" != firstBook()?.expireType,
        isPromotionBorrow = !firstBook()?.borrowExpiredDate.isNullOrEmpty() && "promotion" == firstBook()?.expireType,
        isAudio = sortedBookList()?.firstOrNull()?.isAudio ?: false
).also { m ->
    m.books().firstOrNull()?.also {
        m.badges().newEditionBadge().set(it.hasNewEdition && !myShelfFakeGroupingEnabled)
    }
}

/**
 * The arguments are positional, so their order must match the large cover pack item's constructor:
 * id, position, name, series id, subscription id, books, thumbnail, edition, borrow date, start
 * flag, promotion flag, audio flag.
 */
fun BookPack.mapToMyShelfBookPackLargeCoverItemViewModel(
        position: Int,
        myShelfFakeGroupingEnabled: Boolean
) = MyShelfBookPackLargeCoverItemViewModel(bookId,
            position,
            bookName,
            seriesId(),
            subsId(),
            sortedBookList(),
            thumbnailPath,
            thumbnailEdition,
            firstBook()?.borrowExpiredDate,
            !firstBook()?.borrowExpiredDate.isNullOrEmpty() && "promotion" != firstBook()?.expireType,
            !firstBook()?.borrowExpiredDate.isNullOrEmpty() && "promotion" == firstBook()?.expireType,
            sortedBookList()?.firstOrNull()?.isAudio ?: false
    ).also {
        it.books().firstOrNull()?.also { _book ->
            it.badges().newEditionBadge().set(_book.hasNewEdition && !myShelfFakeGroupingEnabled)
        }
    }

/**
 * Builds a My Cloud row for one book, combining the given folder with thumbnailFileName to form
 * the thumbnail path.
 */
fun Book.mapToMyCloudListItemViewModel(
        position: Int,
        thumbnailFolder: String
) = MyCloudBookItem(
        position = position,
        bookName = bookName,
        bookAuthor = author,
        bookPublisher = publisherName,

        bookId = bookId,

        thumbnailPath = thumbnailFolder + "/" + thumbnailFileName,
        thumbnailFileName = thumbnailPath,
        thumbnailEdition = thumbnailEdition,
        isAudio = isAudio
)

/**
 * Builds a My Cloud row for a pack from its own name, author, publisher, ids, sorted books and
 * thumbnail.
 */
fun BookPack.mapToMyCloudPackListItemViewModel(
        position: Int
) = MyCloudPackItem(position = position,
        bookName = bookName,
        bookAuthor = author,
        bookPublisher = publisherName,

        seriesId = seriesId(),
        subsId = subsId(),
        annualScoops = sortedBookList(),

        thumbnailPath = thumbnailPath,
        thumbnailEdition = thumbnailEdition,
        isAudio = isAudio
)

/**
 * The back row carries only the position and the name, author and publisher.
 */
fun Book.mapToMyCloudBackListItemViewModel(
        position: Int
) = MyCloudBackItem(position = position,
        bookName = bookName,
        bookAuthor = author,
        bookPublisher = publisherName
)

/**
 * Picks a row type for each entry, in list order. A BookPack gets a pack row only when it holds
 * more than one sorted book; a pack with a single book is shown as a plain book row built with the
 * given folder.
 */
fun List<Book>.mapToMyCloudListItemViewModels(
        thumbnailFolder: String
): List<MyCloudListItem> = mapIndexed { position, book ->
    // book id -6 marks the back entry of the list
    if (book.bookId == -6)
        book.mapToMyCloudBackListItemViewModel(position)
    else if (book is BookPack) {
        if (book.sortedBookList().size > 1) book.mapToMyCloudPackListItemViewModel(position)
        else book.mapToMyCloudListItemViewModel(position, thumbnailFolder)
    }
    else book.mapToMyCloudListItemViewModel(position, thumbnailFolder)
}
