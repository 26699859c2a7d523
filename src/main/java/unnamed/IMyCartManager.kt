package unnamed

/**
 * The user's cart on the server.
 */
interface IMyCartManager
