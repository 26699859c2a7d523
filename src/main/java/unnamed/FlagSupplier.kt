/*
 * Wraps a fixed Boolean as a Function0 that returns it on every call.
 */
package unnamed

class FlagSupplier(private val flag: Boolean) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return flag
    }
}
