package unnamed

/**
 * The view model's name for a banner, [BannerViewModel].
 */
typealias BannerData = BannerViewModel
