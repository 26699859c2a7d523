// Stand-in for ZBar's Android scanner (net.sourceforge.zbar), which no registry here serves: only the
// members this app calls; the decoding is handed on to ZXing.
package net.sourceforge.zbar

/**
 * The names of a scanner's settings.
 */
object Config {
    /** Scan every n-th column. */
    const val X_DENSITY = 256

    /** Scan every n-th row. */
    const val Y_DENSITY = 257
}
