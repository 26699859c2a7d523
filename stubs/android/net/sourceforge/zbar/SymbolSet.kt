// Stand-in for ZBar's Android scanner (net.sourceforge.zbar), which no registry here serves: only the
// members this app calls; the decoding is handed on to ZXing.
package net.sourceforge.zbar

/**
 * The codes found by a scan.
 */
class SymbolSet(private val symbols: List<Symbol>) : Iterable<Symbol> by symbols
