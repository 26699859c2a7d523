package com.belroto.meb.dataaccess.webservice.store.model.cache

/**
 * One page of a series row: its series, and the sort keys of the page.
 */
data class UserGetSeriesPage2(
    val seriesList: List<SeriesItem>,
    val firstSortKey: String?,
    val lastSortKey: String?
) {

    /**
     * Why a series page could not be had.
     */
    sealed class Fail {
        object InternetFail : Fail()
        object EmptyItemFail : Fail()
        data class ServerFail(val code: Int?, val description: String) : Fail()
    }
}
