package unnamed

/**
 * The cloud book row's name for the row of the cloud's list; it is [MyCloudListItem].
 */
typealias BaseBookItem = MyCloudListItem
