// Stand-in for ZBar's Android scanner (net.sourceforge.zbar), which no registry here serves: only the
// members this app calls; the decoding is handed on to ZXing.
package net.sourceforge.zbar

/**
 * A code found in an image: its text.
 */
class Symbol(val data: String)
