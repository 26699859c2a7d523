package unnamed

/**
 * A book of a series as the series dialog lists it: the store's series item.
 */
typealias SeriesItem = com.belroto.meb.dataaccess.webservice.store.model.cache.SeriesItem
