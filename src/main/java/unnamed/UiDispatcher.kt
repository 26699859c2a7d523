package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Runs a screen's work on the main thread while the screen is showing: what is posted while it is
 * paused waits until it resumes.
 */
class UiDispatcher {

    private val handler = Handler(Looper.getMainLooper())
    private val waiting = ArrayList<() -> Unit>()
    private var paused = true

    fun post(action: () -> Unit) {
        handler.post { if (paused) waiting.add(action) else action() }
    }

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
        waiting.toList().also { waiting.clear() }.forEach { it() }
    }
}
