package unnamed

import android.content.Context
import androidx.core.content.ContextCompat

/**
 * A shrunk library's name for ContextCompat: [c] is getDrawable.
 */
object S1 {
    fun c(context: Context, id: Int) = ContextCompat.getDrawable(context, id)
}
