package unnamed

/**
 * The empty context's name for [AbstractContextHolder], whose closed set of states it joins.
 */
typealias ContextState = AbstractContextHolder
