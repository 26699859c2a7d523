package unnamed

/**
 * Loads the store's pages, banners, series and promotions, and knows which books the user owns.
 */
interface IStoreManager : LibraryOwnership
