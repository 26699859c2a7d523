package unnamed;

import java.util.List;

/**
 * A book as the app knows it, from the store, a search or the shelf. Text the server left out is
 * null; numbers and flags start at 0 and false.
 */
public class Book2 {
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
    private int bookFileSize;
    private int subsPackageId;
    private double buyingPrice;
    private double conditionPrice;
    private boolean isHidden;

    public Book2(int bookId) {
        this.bookId = bookId;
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
}
