/*
 * Empty sealed base with no members; Kotlin's sealed rules restrict its subclasses.
 */
package unnamed

sealed class AbstractContextHolder
