package com.belroto.meb.dataaccess.webservice.store.model.cache

/**
 * One row's condition in a multiple-cache request, with the version of it the app holds (null for
 * none).
 */
class ConditionCacheWithVersionModel(val condition: String) {
    var version: String? = null
        private set

    fun updateVersion(version: String?) {
        this.version = version
    }
}
