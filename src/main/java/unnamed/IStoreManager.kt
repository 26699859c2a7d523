package unnamed

/**
 * Loads the store's pages, banners, series and promotions.
 */
interface IStoreManager
