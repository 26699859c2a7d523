/*
 * Memberless ContextState singleton, so all users share one instance.
 */
package unnamed

object EmptyContext : ContextState() {}
