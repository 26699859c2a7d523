package unnamed

/**
 * The bundle (membership) a user belongs to: its kind as the server names it.
 */
class BundleInfo(@JvmField val bundleType: Int)
