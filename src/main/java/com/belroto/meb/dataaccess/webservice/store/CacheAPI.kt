/*
 * Sends the userGetCacheArticle request to the Cache API and reports the outcome through exactly
 * one of two callbacks. The method builds a request from the cache, paging and species arguments
 * and sends it with callSecure. On a reply, it parses the JSON into a ResponseBody. Transport
 * failures reach onFail together with their exception.
 */
package com.belroto.meb.dataaccess.webservice.store

import com.belroto.meb.asynctask.webservice.OnFailureCallback
import com.belroto.meb.asynctask.webservice.OnSuccessCallback
import com.belroto.meb.asynctask.webservice.ResponseBody
import com.belroto.meb.business.store.model.cache.CacheValue
import com.belroto.meb.dataaccess.webservice.store.model.cache.CacheOption
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetCacheArticleData
import com.belroto.meb.dataaccess.webservice.store.model.cache.UserGetCacheArticleRequest
import com.google.gson.reflect.TypeToken
import unnamed.ArticleSpecies
import unnamed.BaseAPI
import unnamed.CacheCondition
import unnamed.CacheType
import unnamed.JsonUtil
import unnamed.PageSize

object CacheAPI : BaseAPI() {
    const val API_NAME = "Cache"
    override fun getAPIName(): String = API_NAME

    fun userGetCacheArticle(
        pageCache: String,
        cacheValue: CacheValue,
        cacheCondition: CacheCondition,
        articleSpecies: ArticleSpecies,
        page: Int,
        perPage: Int,
        pageSize: PageSize,
        token: String,
        onFail: (errorCode: Int?, failureDescription: String, e: Throwable?) -> Unit,
        onSuccess: (data: UserGetCacheArticleData) -> Unit
    ) {
        // The cache option pairs the raw cache value with the condition's data code.
        val cacheOption = CacheOption(
            value = cacheValue.value,
            condition = cacheCondition.data
        )

        // The cache type is always ARTICLE, the species goes as its enum name, and the page size
        // goes as its data code.
        val request = UserGetCacheArticleRequest(
            pageCache = pageCache,
            cacheOption = cacheOption,
            cacheType = CacheType.ARTICLE.data,
            page = page,
            perPage = perPage,
            pageSize = pageSize.data,
            articleSpecies = articleSpecies.name,
            token = token
        )

        // The methodName text names the remote method, and the two callbacks receive its reply or
        // its failure.
        callSecure(
            methodName = "userGetCacheArticle",
            request = request,
            successCallback = object : OnSuccessCallback<String> {
                override fun onSuccess(result: String) {
                    // Anonymous subclass keeps the generic response type for deserialization
                    val responseBodyType =
                        object : TypeToken<ResponseBody<UserGetCacheArticleData>>() {}.type
                    val body =
                        JsonUtil.fromJson<ResponseBody<UserGetCacheArticleData>>(result, responseBodyType)
                    val status = body.status
                    val data = body.data
                    // A reply whose status reports success but that carries no data still counts
                    // as a failure.
                    if (status.success && data != null) {
                        onSuccess(data)
                    } else {
                        // Failures reported by the server carry no exception, so e is null here.
                        onFail(status.errorCode, status.description, null)
                    }
                }
            },
            failureCallback = object : OnFailureCallback {
                override fun onFailure(
                    errorCode: Int,
                    failureDescription: String,
                    e: Throwable?
                ) {
                    // Passes the failure to the caller unchanged, including its exception.
                    onFail(errorCode, failureDescription, e)
                }
            }
        )
    }

}
