package unnamed

/**
 * The user's cart on the server.
 */
class MyCartManager : IMyCartManager
