package unnamed

import com.belroto.meb.dataaccess.webservice.store.model.banner.BannerItemData

/**
 * A banner: its picture and name, and what a tap on it does ([action] on [value]).
 */
class BannerViewModel(
    val action: String,
    val title: String,
    val value: String,
    val isExternal: Boolean,
    val bannerName: String,
    val imageUrl: String
)

fun List<BannerItemData>.toBannerViewModels() = map {
    BannerViewModel(it.action, it.title, it.value, it.isExternal, it.bannerName, it.imageUrl)
}
