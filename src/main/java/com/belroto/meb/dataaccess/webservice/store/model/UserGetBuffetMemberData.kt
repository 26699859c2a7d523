package com.belroto.meb.dataaccess.webservice.store.model

/**
 * The user's buffet membership as the server sends it: the package's name, its end
 * ("yyyy-MM-dd HH:mm:ss"), and whether it still runs.
 */
data class UserGetBuffetMemberData(
    val packageName: String?,
    val expireDate: String?,
    val hasSubscription: Boolean?
)
