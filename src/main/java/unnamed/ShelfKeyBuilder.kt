/*
 * Joins the current user id and the version, so user 42 with version 3 gives "42_3", and no user
 * gives "null_3".
 */
package unnamed

fun buildKey(version: Int): String {
    return "${getUserManager().currentUser?.userId}_$version"
}
