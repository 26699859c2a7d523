package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * Reads pictures from files.
 */
object BitmapDecoder {

    /** The picture at [path], shrunk by halves while it stays at least [width] x [height]. */
    @JvmStatic
    fun decodeSampled(path: String, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
