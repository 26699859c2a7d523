/*
 * Holds notification state; unread count is latestId minus latestReceiveId, so 12 and 9 give 3.
 */
package unnamed

data class NotificationStatus(val page: Int = 0, val version: String = "", val count: Int = 0,
                              val latestId: Int = 0, val latestReceiveId: Int = 0) {
    val unreadCount: Int
        get() = latestId - latestReceiveId
}
