package unnamed

/**
 * The view model's name for a mini banner, [MiniBannerModel].
 */
typealias MiniBanner = MiniBannerModel
