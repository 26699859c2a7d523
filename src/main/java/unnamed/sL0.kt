package unnamed

/**
 * An operation on shared state that is applied atomically to the [affected] object; returns its
 * outcome.
 */
abstract class sL0 {

    abstract fun a(affected: Any?): Any?
}
