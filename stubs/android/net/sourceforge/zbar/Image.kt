// Stand-in for ZBar's Android scanner (net.sourceforge.zbar), which no registry here serves: only the
// members this app calls; the decoding is handed on to ZXing.
package net.sourceforge.zbar

/**
 * An image to scan, of [width] x [height] pixels in [format]: "Y800", one byte of brightness a pixel
 * (the first plane of a camera frame), or "RGB4", one packed ARGB int a pixel.
 */
class Image(val width: Int, val height: Int, val format: String) {

    internal var bytes: ByteArray? = null
        private set
    private var pixels: IntArray? = null

    fun setData(data: ByteArray) {
        bytes = data
    }

    fun setData(data: IntArray) {
        pixels = data
    }

    /** This image in [format]; only an "RGB4" image turns into "Y800". */
    fun convert(format: String): Image {
        val pixels = pixels
        require(format == "Y800" && this.format == "RGB4" && pixels != null) { "No conversion from ${this.format} to $format" }
        return Image(width, height, format).apply {
            setData(ByteArray(pixels.size) { i ->
                val p = pixels[i]
                (((p shr 16 and 0xFF) * 299 + (p shr 8 and 0xFF) * 587 + (p and 0xFF) * 114) / 1000).toByte()
            })
        }
    }
}
