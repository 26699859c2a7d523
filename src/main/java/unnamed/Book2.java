/*
 * Holds one book's data from the store, a search or the shelf, with getters and setters for most
 * fields. Besides its main file, a book may have an alternate one. usingAlter records which file
 * is chosen, and the getUsing methods return the alternate's type, size, pages, key or open date
 * only when that file is both available and chosen. Other methods parse the chapter list kept as
 * JSON, count and measure the book's files on the device, and compare the server's data of two
 * copies. The rest write the device's state into the mybooks row or drop a book's folder and
 * cover.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import com.belroto.meb.dataaccess.webservice.mybook.model.AudioChapterListBookDownloadStartMebResponse;
import com.belroto.meb.dataaccess.webservice.mybook.model.BookDownloadStartMebResponse;
import com.belroto.meb.reader.model.ReadingDirection;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * A book as the app knows it, from the store, a search or the shelf. Text the server left out is
 * null; numbers and flags start at 0 and false.
 */
public class Book2 {
    /**
     * The only value the constructors require. The cover file name, the book's folder and the
     * mybooks row written by insertBookDetails are all keyed on it.
     */
    private int bookId;
    private int itemId;
    private String bookName;
    private int bookEdition;
    private String author;
    private int publisherId;
    private String publisherName;
    private int categoryId;
    private String categoryName;
    private int seriesId;
    private String seriesName;
    private int subsId;
    private String subsName;
    private boolean hasSubsPackage;
    private List<SubscriptionItem> subsPackageArray;
    private String fileType;
    private boolean isHasStruct;
    private String thumbnailPath;
    private int thumbnailEdition;
    private double rating;
    private int ratingCount;
    private double priceBaht;
    private double priceDollar;
    private double priceCover;
    private double theOneRedeemPrice;
    private double theOnePointCover;
    private boolean buyAsSubscription;
    private boolean hallAward;
    private boolean hallBestSeller;
    private boolean hallMovie;
    private boolean flexiblePricingEnable;
    private String flexiblePricingDescription;
    private boolean adultOnly;
    private int quotaMaxOrderSuccess;
    private int quotaUsedOrderSuccess;
    private double promotionPriceBaht;
    private double promotionPriceDollar;
    private double originalPriceBaht;
    private double originalPriceDollar;
    private String promotionEndDate_;
    private List<Integer> packageBookIdList;
    private String articleCode;
    private String promo_code;
    private int bookFileSize;
    private int subsPackageId;
    private double buyingPrice;
    private double conditionPrice;
    private boolean isHidden;
    private int pageCount;
    private int currentPage;
    private int alterBookEdition;
    private int alterBookFileSize;
    private int alterSampleFileSize;
    private int alterPackSize;
    private int alterPageCount;
    private int tocversion;
    private int currentPagePdf;
    private int packSize;
    private int bookIdOffset;
    private int seriesIssueId;
    private int pdfPageStartOffset;
    private int pdfPageEndOffset;
    private int parentPackageBookId;
    private int chapterCountEpub;
    private int currentChapterEpub;
    private int currentPositionEpub;
    private int sampleFileSize;
    /**
     * The audio resume point, kept apart from the PDF and EPUB positions.
     */
    private int currentSecAudio;
    private int currentChapterAudio;
    private int thumbnailId;
    private int loadedPageCount;
    private int collectionId;
    private int seriesIssueCount;
    private String lastOpenDate;
    private String downloadDate;
    private String lastOpenDateAlter;
    private String validThroughValidation;
    /**
     * The alternate file's type. Read only when readsAlter holds; otherwise fileType is used.
     */
    private String alterFileType;
    private String encodedOptKey;
    private String encodedOptKeyAlter;
    private String localBuyDate;
    private String buyDate;
    private String relatedBook;
    private String relatedScore;
    private String borrowExpiredDate;
    private String expireType;
    /**
     * The chapters as JSON text. getAudioBookChapters parses it on each call, and dataEqual
     * compares it as plain text.
     */
    private String audioChapterList;
    private String synopsis;
    private String encodedBookFileName;
    private String encodedPageLoaded;
    private String bookPath;
    private String categoryCode;
    private String publisherCode;
    private String authorCode;
    private boolean hasNewEdition;
    private boolean groupBook;
    private boolean seriesIsFinal;
    private boolean shopCampaign;
    private boolean buyAsBundle;
    /**
     * NORMAL unless set; isInvertReadDirection is true only for INVERT.
     */
    private ReadingDirection readingDirection = ReadingDirection.NORMAL;
    /**
     * BOOK unless set. The download start constructor derives it from the main file's type.
     */
    private ContentType contentType = ContentType.BOOK;
    private Date readingDatePdf;
    private Date readingDateEpub;
    private Date readingDateAudio;
    private BookToc toc;
    private List<String> promotionBenefitTypeList;
    private boolean isActive;
    private boolean isNew;
    private boolean isSample;
    private boolean isAlterAvailable;
    private boolean isAllowCapture;
    /**
     * Starts with no choice made. Choosing ALTER is not enough on its own: readsAlter also needs
     * isAlterAvailable.
     */
    private int usingAlter = BOOK_ALTER_TYPE_NONE;
    /**
     * -1 means not counted yet. updateLoadedFileCount replaces it with the folder's entry count,
     * or 0 when the folder is missing.
     */
    private int loadedFileCount = -1;
    private boolean allMediaFileDownloaded;
    /**
     * Only clearBytesDownloaded changes it here, setting it back to 0.
     */
    private long bytesDownloaded;

    /** The main file is read. */
    public static final int BOOK_ALTER_TYPE_MAIN = 0;
    /** The alternate file is read. */
    public static final int BOOK_ALTER_TYPE_ALTER = 1;
    /** No file chosen yet. */
    public static final int BOOK_ALTER_TYPE_NONE = -1;

    /**
     * Every other field keeps its default: null text, zero numbers and false flags, except the
     * defaults given at the fields above.
     */
    public Book2(int bookId) {
        this.bookId = bookId;
    }

    /** The cover's picture for the screen: the large one on dense screens, else the small one; "" without a cover. */
    public String getFullThumbnailPathBaseOnScreenResolution(android.content.Context context) {
        // A missing or empty path yields "" rather than a bare suffix.
        if (thumbnailPath == null || thumbnailPath.isEmpty()) return "";
        // DENSITY_XHIGH is 320 dpi, and the test includes it. For example, a 480 dpi screen gets
        // the large picture and a 240 dpi screen the small one.
        boolean dense = context.getResources().getDisplayMetrics().densityDpi >= android.util.DisplayMetrics.DENSITY_XHIGH;
        // The suffix is appended as it is: a path "covers/123_" becomes "covers/123_large.gif".
        return thumbnailPath + (dense ? "large.gif" : "small.gif");
    }

    /**
     * A book the device learns of from the start of its download: the book's data the server sent
     * with the download right.
     */
    public Book2(int bookId, BookDownloadStartMebResponse response) {
        // Starts from the id-only constructor, then copies what the download start's answer
        // carries.
        this(bookId);
        bookName = response.getBook_name();
        author = response.getBook_author();
        publisherName = response.getPublisher_name();
        fileType = response.getFile_type();
        // Comparing with 1 through Objects.equals turns a missing flag into false instead of
        // unboxing null.
        isSample = Objects.equals(response.is_sample(), 1);
        // Edition and file size may be absent in the answer; null becomes 0.
        bookEdition = response.getBook_edition() == null ? 0 : response.getBook_edition();
        bookFileSize = response.getBook_file_size() == null ? 0 : response.getBook_file_size();
        pageCount = response.getPage_count();
        alterPageCount = response.getAlter_page_count();
        borrowExpiredDate = response.getBorrow_expired_date();
        expireType = response.getExpire_type();
        // The alternate counts as available only when the answer says 1; null or any other value
        // leaves it unavailable.
        isAlterAvailable = Objects.equals(response.getAlter_is_available(), 1);
        alterFileType = response.getAlter_file_type();
        // The content type follows the main file's type, not the alternate's.
        contentType = FileType.fromValue(fileType).getContentType();
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getBookEdition() {
        return bookEdition;
    }

    public void setBookEdition(int bookEdition) {
        this.bookEdition = bookEdition;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public int getSubsId() {
        return subsId;
    }

    public void setSubsId(int subsId) {
        this.subsId = subsId;
    }

    public String getSubsName() {
        return subsName;
    }

    public void setSubsName(String subsName) {
        this.subsName = subsName;
    }

    public boolean getHasSubsPackage() {
        return hasSubsPackage;
    }

    public void setHasSubsPackage(boolean hasSubsPackage) {
        this.hasSubsPackage = hasSubsPackage;
    }

    public List<SubscriptionItem> getSubsPackageArray() {
        return subsPackageArray;
    }

    public void setSubsPackageArray(List<SubscriptionItem> subsPackageArray) {
        this.subsPackageArray = subsPackageArray;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isHasStruct() {
        return isHasStruct;
    }

    public void setHasStruct(boolean isHasStruct) {
        this.isHasStruct = isHasStruct;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getThumbnailEdition() {
        return thumbnailEdition;
    }

    public void setThumbnailEdition(int thumbnailEdition) {
        this.thumbnailEdition = thumbnailEdition;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(int ratingCount) {
        this.ratingCount = ratingCount;
    }

    public double getPriceBaht() {
        return priceBaht;
    }

    public void setPriceBaht(double priceBaht) {
        this.priceBaht = priceBaht;
    }

    public double getPriceDollar() {
        return priceDollar;
    }

    public void setPriceDollar(double priceDollar) {
        this.priceDollar = priceDollar;
    }

    public double getPriceCover() {
        return priceCover;
    }

    public void setPriceCover(double priceCover) {
        this.priceCover = priceCover;
    }

    public double getTheOneRedeemPrice() {
        return theOneRedeemPrice;
    }

    public void setTheOneRedeemPrice(double theOneRedeemPrice) {
        this.theOneRedeemPrice = theOneRedeemPrice;
    }

    public double getTheOnePointCover() {
        return theOnePointCover;
    }

    public void setTheOnePointCover(double theOnePointCover) {
        this.theOnePointCover = theOnePointCover;
    }

    public boolean getBuyAsSubscription() {
        return buyAsSubscription;
    }

    public void setBuyAsSubscription(boolean buyAsSubscription) {
        this.buyAsSubscription = buyAsSubscription;
    }

    public boolean getHallAward() {
        return hallAward;
    }

    public void setHallAward(boolean hallAward) {
        this.hallAward = hallAward;
    }

    public boolean getHallBestSeller() {
        return hallBestSeller;
    }

    public void setHallBestSeller(boolean hallBestSeller) {
        this.hallBestSeller = hallBestSeller;
    }

    public boolean getHallMovie() {
        return hallMovie;
    }

    public void setHallMovie(boolean hallMovie) {
        this.hallMovie = hallMovie;
    }

    public boolean getFlexiblePricingEnable() {
        return flexiblePricingEnable;
    }

    public void setFlexiblePricingEnable(boolean flexiblePricingEnable) {
        this.flexiblePricingEnable = flexiblePricingEnable;
    }

    public String getFlexiblePricingDescription() {
        return flexiblePricingDescription;
    }

    public void setFlexiblePricingDescription(String flexiblePricingDescription) {
        this.flexiblePricingDescription = flexiblePricingDescription;
    }

    public boolean getAdultOnly() {
        return adultOnly;
    }

    public void setAdultOnly(boolean adultOnly) {
        this.adultOnly = adultOnly;
    }

    public int getQuotaMaxOrderSuccess() {
        return quotaMaxOrderSuccess;
    }

    public void setQuotaMaxOrderSuccess(int quotaMaxOrderSuccess) {
        this.quotaMaxOrderSuccess = quotaMaxOrderSuccess;
    }

    public int getQuotaUsedOrderSuccess() {
        return quotaUsedOrderSuccess;
    }

    public void setQuotaUsedOrderSuccess(int quotaUsedOrderSuccess) {
        this.quotaUsedOrderSuccess = quotaUsedOrderSuccess;
    }

    public double getPromotionPriceBaht() {
        return promotionPriceBaht;
    }

    public void setPromotionPriceBaht(double promotionPriceBaht) {
        this.promotionPriceBaht = promotionPriceBaht;
    }

    public double getPromotionPriceDollar() {
        return promotionPriceDollar;
    }

    public void setPromotionPriceDollar(double promotionPriceDollar) {
        this.promotionPriceDollar = promotionPriceDollar;
    }

    public double getOriginalPriceBaht() {
        return originalPriceBaht;
    }

    public void setOriginalPriceBaht(double originalPriceBaht) {
        this.originalPriceBaht = originalPriceBaht;
    }

    public double getOriginalPriceDollar() {
        return originalPriceDollar;
    }

    public void setOriginalPriceDollar(double originalPriceDollar) {
        this.originalPriceDollar = originalPriceDollar;
    }

    public String getPromotionEndDate_() {
        return promotionEndDate_;
    }

    public void setPromotionEndDate_(String promotionEndDate_) {
        this.promotionEndDate_ = promotionEndDate_;
    }

    public List<Integer> getPackageBookIdList() {
        return packageBookIdList;
    }

    public void setPackageBookIdList(List<Integer> packageBookIdList) {
        this.packageBookIdList = packageBookIdList;
    }

    public String getArticleCode() {
        return articleCode;
    }

    public void setArticleCode(String articleCode) {
        this.articleCode = articleCode;
    }

    public int getBookFileSize() {
        return bookFileSize;
    }

    public void setBookFileSize(int bookFileSize) {
        this.bookFileSize = bookFileSize;
    }

    public int getSubsPackageId() {
        return subsPackageId;
    }

    public void setSubsPackageId(int subsPackageId) {
        this.subsPackageId = subsPackageId;
    }

    public double getBuyingPrice() {
        return buyingPrice;
    }

    public void setBuyingPrice(double buyingPrice) {
        this.buyingPrice = buyingPrice;
    }

    public double getConditionPrice() {
        return conditionPrice;
    }

    public void setConditionPrice(double conditionPrice) {
        this.conditionPrice = conditionPrice;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * The main file's page count; getUsingPageCount returns alterPageCount instead when the
     * alternate is read.
     */
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getAlterBookEdition() {
        return alterBookEdition;
    }

    public void setAlterBookEdition(int alterBookEdition) {
        this.alterBookEdition = alterBookEdition;
    }

    /**
     * Reaches readers through getUsingBookFileSize only when the alternate is chosen and
     * available.
     */
    public int getAlterBookFileSize() {
        return alterBookFileSize;
    }

    public void setAlterBookFileSize(int alterBookFileSize) {
        this.alterBookFileSize = alterBookFileSize;
    }

    public int getAlterSampleFileSize() {
        return alterSampleFileSize;
    }

    public void setAlterSampleFileSize(int alterSampleFileSize) {
        this.alterSampleFileSize = alterSampleFileSize;
    }

    public int getAlterPackSize() {
        return alterPackSize;
    }

    public void setAlterPackSize(int alterPackSize) {
        this.alterPackSize = alterPackSize;
    }

    public int getAlterPageCount() {
        return alterPageCount;
    }

    public void setAlterPageCount(int alterPageCount) {
        this.alterPageCount = alterPageCount;
    }

    public int getTocversion() {
        return tocversion;
    }

    public void setTocversion(int tocversion) {
        this.tocversion = tocversion;
    }

    public int getCurrentPagePdf() {
        return currentPagePdf;
    }

    public void setCurrentPagePdf(int currentPagePdf) {
        this.currentPagePdf = currentPagePdf;
    }

    public int getPackSize() {
        return packSize;
    }

    public void setPackSize(int packSize) {
        this.packSize = packSize;
    }

    public int getBookIdOffset() {
        return bookIdOffset;
    }

    public void setBookIdOffset(int bookIdOffset) {
        this.bookIdOffset = bookIdOffset;
    }

    public int getSeriesIssueId() {
        return seriesIssueId;
    }

    public void setSeriesIssueId(int seriesIssueId) {
        this.seriesIssueId = seriesIssueId;
    }

    public int getPdfPageStartOffset() {
        return pdfPageStartOffset;
    }

    public void setPdfPageStartOffset(int pdfPageStartOffset) {
        this.pdfPageStartOffset = pdfPageStartOffset;
    }

    public int getPdfPageEndOffset() {
        return pdfPageEndOffset;
    }

    public void setPdfPageEndOffset(int pdfPageEndOffset) {
        this.pdfPageEndOffset = pdfPageEndOffset;
    }

    public int getParentPackageBookId() {
        return parentPackageBookId;
    }

    public void setParentPackageBookId(int parentPackageBookId) {
        this.parentPackageBookId = parentPackageBookId;
    }

    public int getChapterCountEpub() {
        return chapterCountEpub;
    }

    public void setChapterCountEpub(int chapterCountEpub) {
        this.chapterCountEpub = chapterCountEpub;
    }

    public int getCurrentChapterEpub() {
        return currentChapterEpub;
    }

    public void setCurrentChapterEpub(int currentChapterEpub) {
        this.currentChapterEpub = currentChapterEpub;
    }

    public int getCurrentPositionEpub() {
        return currentPositionEpub;
    }

    public void setCurrentPositionEpub(int currentPositionEpub) {
        this.currentPositionEpub = currentPositionEpub;
    }

    public int getSampleFileSize() {
        return sampleFileSize;
    }

    public void setSampleFileSize(int sampleFileSize) {
        this.sampleFileSize = sampleFileSize;
    }

    public int getCurrentSecAudio() {
        return currentSecAudio;
    }

    public void setCurrentSecAudio(int currentSecAudio) {
        this.currentSecAudio = currentSecAudio;
    }

    public int getCurrentChapterAudio() {
        return currentChapterAudio;
    }

    public void setCurrentChapterAudio(int currentChapterAudio) {
        this.currentChapterAudio = currentChapterAudio;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(int thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public int getLoadedPageCount() {
        return loadedPageCount;
    }

    public void setLoadedPageCount(int loadedPageCount) {
        this.loadedPageCount = loadedPageCount;
    }

    public int getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(int collectionId) {
        this.collectionId = collectionId;
    }

    public int getSeriesIssueCount() {
        return seriesIssueCount;
    }

    public void setSeriesIssueCount(int seriesIssueCount) {
        this.seriesIssueCount = seriesIssueCount;
    }

    /**
     * Kept per file: the main file's date is here and the alternate's is in lastOpenDateAlter. The
     * getUsing and setUsing pair choose between them.
     */
    public String getLastOpenDate() {
        return lastOpenDate;
    }

    public void setLastOpenDate(String lastOpenDate) {
        this.lastOpenDate = lastOpenDate;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getLastOpenDateAlter() {
        return lastOpenDateAlter;
    }

    public void setLastOpenDateAlter(String lastOpenDateAlter) {
        this.lastOpenDateAlter = lastOpenDateAlter;
    }

    public String getValidThroughValidation() {
        return validThroughValidation;
    }

    public void setValidThroughValidation(String validThroughValidation) {
        this.validThroughValidation = validThroughValidation;
    }

    public String getAlterFileType() {
        return alterFileType;
    }

    public void setAlterFileType(String alterFileType) {
        this.alterFileType = alterFileType;
    }

    /**
     * The main file's key; getUsingEncodedOptKey returns encodedOptKeyAlter instead when the
     * alternate is read.
     */
    public String getEncodedOptKey() {
        return encodedOptKey;
    }

    public void setEncodedOptKey(String encodedOptKey) {
        this.encodedOptKey = encodedOptKey;
    }

    public String getEncodedOptKeyAlter() {
        return encodedOptKeyAlter;
    }

    public void setEncodedOptKeyAlter(String encodedOptKeyAlter) {
        this.encodedOptKeyAlter = encodedOptKeyAlter;
    }

    public String getLocalBuyDate() {
        return localBuyDate;
    }

    public void setLocalBuyDate(String localBuyDate) {
        this.localBuyDate = localBuyDate;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public String getRelatedBook() {
        return relatedBook;
    }

    public void setRelatedBook(String relatedBook) {
        this.relatedBook = relatedBook;
    }

    public String getRelatedScore() {
        return relatedScore;
    }

    public void setRelatedScore(String relatedScore) {
        this.relatedScore = relatedScore;
    }

    public String getBorrowExpiredDate() {
        return borrowExpiredDate;
    }

    public void setBorrowExpiredDate(String borrowExpiredDate) {
        this.borrowExpiredDate = borrowExpiredDate;
    }

    public String getExpireType() {
        return expireType;
    }

    public void setExpireType(String expireType) {
        this.expireType = expireType;
    }

    /**
     * Raw JSON text, not parsed; getAudioBookChapters turns it into chapters.
     */
    public String getAudioChapterList() {
        return audioChapterList;
    }

    public void setAudioChapterList(String audioChapterList) {
        this.audioChapterList = audioChapterList;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getEncodedBookFileName() {
        return encodedBookFileName;
    }

    public void setEncodedBookFileName(String encodedBookFileName) {
        this.encodedBookFileName = encodedBookFileName;
    }

    public String getEncodedPageLoaded() {
        return encodedPageLoaded;
    }

    public void setEncodedPageLoaded(String encodedPageLoaded) {
        this.encodedPageLoaded = encodedPageLoaded;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getPublisherCode() {
        return publisherCode;
    }

    public void setPublisherCode(String publisherCode) {
        this.publisherCode = publisherCode;
    }

    public String getAuthorCode() {
        return authorCode;
    }

    public void setAuthorCode(String authorCode) {
        this.authorCode = authorCode;
    }

    public boolean getHasNewEdition() {
        return hasNewEdition;
    }

    public void setHasNewEdition(boolean hasNewEdition) {
        this.hasNewEdition = hasNewEdition;
    }

    public boolean getGroupBook() {
        return groupBook;
    }

    public void setGroupBook(boolean groupBook) {
        this.groupBook = groupBook;
    }

    public boolean getSeriesIsFinal() {
        return seriesIsFinal;
    }

    public void setSeriesIsFinal(boolean seriesIsFinal) {
        this.seriesIsFinal = seriesIsFinal;
    }

    public boolean getShopCampaign() {
        return shopCampaign;
    }

    public void setShopCampaign(boolean shopCampaign) {
        this.shopCampaign = shopCampaign;
    }

    public boolean getBuyAsBundle() {
        return buyAsBundle;
    }

    public void setBuyAsBundle(boolean buyAsBundle) {
        this.buyAsBundle = buyAsBundle;
    }

    /**
     * Part of dataEqual, so a changed direction from the server makes two copies differ.
     */
    public ReadingDirection getReadingDirection() {
        return readingDirection;
    }

    public void setReadingDirection(ReadingDirection readingDirection) {
        this.readingDirection = readingDirection;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Changes what isAudio answers, but not isEPUB, which looks at the file type being read.
     */
    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public Date getReadingDatePdf() {
        return readingDatePdf;
    }

    public void setReadingDatePdf(Date readingDatePdf) {
        this.readingDatePdf = readingDatePdf;
    }

    public Date getReadingDateEpub() {
        return readingDateEpub;
    }

    public void setReadingDateEpub(Date readingDateEpub) {
        this.readingDateEpub = readingDateEpub;
    }

    public Date getReadingDateAudio() {
        return readingDateAudio;
    }

    public void setReadingDateAudio(Date readingDateAudio) {
        this.readingDateAudio = readingDateAudio;
    }

    public BookToc getToc() {
        return toc;
    }

    public void setToc(BookToc toc) {
        this.toc = toc;
    }

    public List<String> getPromotionBenefitTypeList() {
        return promotionBenefitTypeList;
    }

    public void setPromotionBenefitTypeList(List<String> promotionBenefitTypeList) {
        this.promotionBenefitTypeList = promotionBenefitTypeList;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * getIsSampleInt gives the same flag as 1 or 0.
     */
    public boolean getIsSample() {
        return isSample;
    }

    public void setIsSample(boolean isSample) {
        this.isSample = isSample;
    }

    /**
     * Availability alone does not switch files; usingAlter must also be BOOK_ALTER_TYPE_ALTER.
     */
    public boolean isAlterAvailable() {
        return isAlterAvailable;
    }

    public void setIsAlterAvailable(boolean isAlterAvailable) {
        this.isAlterAvailable = isAlterAvailable;
    }

    /**
     * Also read and written as "1" or "0" text through getAllowCaptureCode and
     * setAllowCaptureCode.
     */
    public boolean isAllowCapture() {
        return isAllowCapture;
    }

    public void setAllowCapture(boolean isAllowCapture) {
        this.isAllowCapture = isAllowCapture;
    }

    /** The capture permission as the mybooks table keeps it: "1" or "0". */
    public String getAllowCaptureCode() {
        return isAllowCapture ? "1" : "0";
    }

    public void setAllowCaptureCode(String allowCaptureCode) {
        // Only the exact text "1" allows capture; null, "0" or any other text clears it.
        this.isAllowCapture = "1".equals(allowCaptureCode);
    }

    public boolean getHasStruct() {
        // Same value as isHasStruct, under a get-prefixed name.
        return isHasStruct();
    }

    /** Which file is read: {@link #BOOK_ALTER_TYPE_MAIN}, {@link #BOOK_ALTER_TYPE_ALTER} or {@link #BOOK_ALTER_TYPE_NONE}. */
    public int isUsingAlter() {
        // Returns one of the three constants, not a boolean; it is BOOK_ALTER_TYPE_NONE until set.
        return usingAlter;
    }

    public void setUsingAlter(int usingAlter) {
        this.usingAlter = usingAlter;
    }

    /** Whether a main or alternate file has been chosen. */
    public boolean isUsingAlterHasDecision() {
        // NONE, or any value other than the two file constants, counts as no decision.
        return usingAlter == BOOK_ALTER_TYPE_MAIN || usingAlter == BOOK_ALTER_TYPE_ALTER;
    }

    private boolean readsAlter() {
        // Both tests are needed: usingAlter 1 with isAlterAvailable false still reads the main
        // file. Each getUsing method and setUsingLastOpenDate rely on this one check, so they
        // always agree on which file is in use.
        return isAlterAvailable && usingAlter == BOOK_ALTER_TYPE_ALTER;
    }

    public String getUsingFileType() {
        return readsAlter() ? alterFileType : fileType;
    }

    public int getUsingBookFileSize() {
        return readsAlter() ? alterBookFileSize : getBookFileSize();
    }

    public int getUsingSampleFileSize() {
        return readsAlter() ? alterSampleFileSize : sampleFileSize;
    }

    public int getUsingPageCount() {
        return readsAlter() ? alterPageCount : pageCount;
    }

    public String getUsingEncodedOptKey() {
        return readsAlter() ? encodedOptKeyAlter : encodedOptKey;
    }

    public String getUsingLastOpenDate() {
        return readsAlter() ? lastOpenDateAlter : lastOpenDate;
    }

    public void setUsingLastOpenDate(String date) {
        // Writes the date that getUsingLastOpenDate would read back, so each file keeps its own
        // last open date.
        if (readsAlter()) {
            lastOpenDateAlter = date;
        } else {
            lastOpenDate = date;
        }
    }

    /** 1 for a sample, 0 for a full book, as the tables and keys keep it. */
    public int getIsSampleInt() {
        return isSample ? 1 : 0;
    }

    public boolean isInvertReadDirection() {
        return readingDirection == ReadingDirection.INVERT;
    }

    public boolean isAudio() {
        return contentType == ContentType.AUDIO;
    }

    public boolean isEPUB() {
        // Unlike isAudio, this follows the file being read, so choosing the alternate can change
        // the answer while contentType stays the same.
        return FileType.fromValue(getUsingFileType()) == FileType.EPUB;
    }

    /** The chapters kept in {@link #getAudioChapterList()}, or null when there are none. */
    public List<AudioChapterListBookDownloadStartMebResponse> getAudioBookChapters() {
        // Null, empty text and the literal text "null", which a serialized null list becomes, all
        // count as no chapters.
        if (audioChapterList == null || audioChapterList.isEmpty() || "null".equals(audioChapterList)) {
            return null;
        }
        // Parsed anew on every call; an empty JSON array gives an empty list, not null.
        return JsonUtil.fromJson(audioChapterList, new TypeToken<List<AudioChapterListBookDownloadStartMebResponse>>() {}.getType());
    }

    /** The number of files downloaded for the book, -1 until counted. */
    public int getLoadedFileCount() {
        return loadedFileCount;
    }

    /** Counts the files in the book's folder. */
    public void updateLoadedFileCount() {
        // listFiles returns null when the path is missing or is not a folder, and that counts as
        // 0. A subfolder counts as one entry, and its contents are not counted.
        File[] files = new File(BookFilePaths.getPath(getBookId())).listFiles();
        loadedFileCount = files == null ? 0 : files.length;
    }

    public boolean isAllMediaFileDownloaded() {
        return allMediaFileDownloaded;
    }

    public void setAllMediaFileDownloaded(boolean allMediaFileDownloaded) {
        this.allMediaFileDownloaded = allMediaFileDownloaded;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void clearBytesDownloaded() {
        bytesDownloaded = 0;
    }

    /** The bytes of all files under [folder]. */
    public long getBookFolderSize(File folder) {
        // A plain file has no listing, so its own length is its size. A missing path also lands
        // here and gives 0, since File.length returns 0 for it.
        File[] files = folder.listFiles();
        if (files == null) {
            return folder.length();
        }
        long size = 0;
        for (File file : files) {
            // Recurses into each entry: a folder holding a 100-byte file and a subfolder with a
            // 50-byte file sums to 150.
            size += getBookFolderSize(file);
        }
        return size;
    }

    /**
     * Whether the server's data of the two books is the same: what the sync writes into the
     * mybooks row, the reading state left aside.
     */
    public boolean dataEqual(Book2 other) {
        // Compares field by field, with null equal to null. Reading positions, open and download
        // dates, device flags and prices take no part, so two copies that differ only there count
        // as equal.
        return getBookEdition() == other.getBookEdition() && Objects.equals(getBookName(), other.getBookName())
                && Objects.equals(getAuthor(), other.getAuthor()) && getPublisherId() == other.getPublisherId()
                && Objects.equals(getPublisherName(), other.getPublisherName()) && getCategoryId() == other.getCategoryId()
                && Objects.equals(getCategoryName(), other.getCategoryName()) && isSample == other.isSample
                && getBookFileSize() == other.getBookFileSize() && pageCount == other.pageCount
                && sampleFileSize == other.sampleFileSize && Objects.equals(buyDate, other.buyDate)
                && packSize == other.packSize && Objects.equals(getFileType(), other.getFileType())
                && isHasStruct() == other.isHasStruct() && Objects.equals(relatedBook, other.relatedBook)
                && Objects.equals(relatedScore, other.relatedScore) && getSubsId() == other.getSubsId()
                && Objects.equals(getSubsName(), other.getSubsName()) && bookIdOffset == other.bookIdOffset
                && readingDirection == other.readingDirection && Objects.equals(borrowExpiredDate, other.borrowExpiredDate)
                && tocversion == other.tocversion && getSeriesId() == other.getSeriesId()
                && Objects.equals(getSeriesName(), other.getSeriesName()) && seriesIssueId == other.seriesIssueId
                && pdfPageStartOffset == other.pdfPageStartOffset && pdfPageEndOffset == other.pdfPageEndOffset
                && parentPackageBookId == other.parentPackageBookId && Objects.equals(expireType, other.expireType)
                && Objects.equals(audioChapterList, other.audioChapterList) && chapterCountEpub == other.chapterCountEpub
                && isAllowCapture == other.isAllowCapture;
    }

    /** Writes the book's state on this device (active, new, new edition, download date) into its row. */
    public void insertBookDetails(SQLiteDatabase db, String userName, List<Book2> addedBooks) {
        // Only updates a row that already exists for this user and book; with no such row nothing
        // is written. The bound values follow the placeholders' order: three flags as 1 or 0, the
        // date, then the user and id. The addedBooks list takes no part.
        db.execSQL("UPDATE mybooks SET is_active = ?, is_new = ?, has_new_edition = ?, download_date = ? WHERE user_name = ? AND book_id = ?",
                new Object[]{isActive ? 1 : 0, isNew ? 1 : 0, hasNewEdition ? 1 : 0, downloadDate, userName, getBookId()});
    }

    /** Writes the book's state on this device into its row, as {@link #insertBookDetails} does. */
    public void updateBookDetails(SQLiteDatabase db, String userName, List<Book2> addedBooks) {
        insertBookDetails(db, userName, addedBooks);
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    /** The name of the book's cover file in a covers folder: the book's id and the cover's edition. */
    public String getThumbnailFileName() {
        // Book 123 with cover edition 4 gives "123_4.jpgmeb", so a new cover edition gets a new
        // file name.
        return bookId + "_" + thumbnailEdition + ".jpgmeb";
    }

    /** Whether the book's cover is in the covers folder {@code folder}. */
    public boolean isThumbnailFileExists(String folder) {
        // File joins the folder and the name, so the folder needs no trailing separator.
        return new File(folder, getThumbnailFileName()).exists();
    }

    /** Drops the cached cover, so the shelf fetches it again. */
    public void updateThumbnail(SQLiteDatabase db, String userName, List<Book2> addedBooks) {
        // This name is the id alone, joined by plain concatenation to the covers folder. The
        // result of delete is ignored, so a missing file raises no error. The database, user and
        // list are not used.
        new File(Constants.getCoverFolder() + getBookId() + ".jpgmeb").delete();
    }

    /** Drops the files of a book no longer in the user's library: its folder and its cached cover. */
    public void deleteLibraryBook(int bookId, SQLiteDatabase db, String userName, List<Book2> addedBooks) {
        deleteBook(bookId, db, userName, addedBooks);
    }

    /** Drops the files of a deleted book: its folder and its cached cover. */
    public void deleteBook(int bookId, SQLiteDatabase db, String userName, List<Book2> addedBooks) {
        // The folder is the book root, then the user's name, then the id passed in, not this
        // book's own id. Everything under it is removed.
        AppLog.deleteFolder(new File(Constants.getBOOK_ROOT_PATH() + userName + File.separator + bookId));
        // The cover is named by the id alone, as in updateThumbnail; the result of delete is
        // ignored.
        new File(Constants.getCoverFolder() + bookId + ".jpgmeb").delete();
    }
}
