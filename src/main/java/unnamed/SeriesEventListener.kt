/*
 * A callback interface for start, stop, show, hide and reset events, plus error and message text
 * that may be null.
 */
package unnamed

interface SeriesEventListener {

    fun onStart()
    fun onStop()
    fun onError(msg: String?)
    fun onMessage(msg: String?)
    fun onShow()
    fun onHide()
    fun onReset()
}
