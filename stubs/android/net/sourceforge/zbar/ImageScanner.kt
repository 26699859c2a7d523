// Stand-in for ZBar's Android scanner (net.sourceforge.zbar), which no registry here serves: only the
// members this app calls; the decoding is handed on to ZXing.
package net.sourceforge.zbar

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Finds the barcodes and QR codes in "Y800" images, through ZXing. ZXing picks its own scan lines,
 * so the density settings change nothing.
 */
class ImageScanner {

    private val reader = MultiFormatReader().apply { setHints(mapOf(DecodeHintType.TRY_HARDER to true)) }

    /** The codes the last scan found. */
    var results = SymbolSet(emptyList())
        private set

    @Suppress("UNUSED_PARAMETER")
    fun setConfig(symbol: Int, config: Int, value: Int) = Unit

    /** Scans [image] and returns how many codes it holds. */
    fun scanImage(image: Image): Int {
        val bytes = requireNotNull(image.bytes?.takeIf { image.format == "Y800" }) { "Only Y800 images are scanned" }
        val source = PlanarYUVLuminanceSource(bytes, image.width, image.height, 0, 0, image.width, image.height, false)
        val found = try {
            listOf(Symbol(reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text))
        } catch (e: NotFoundException) {
            emptyList()
        }
        results = SymbolSet(found)
        return found.size
    }
}
