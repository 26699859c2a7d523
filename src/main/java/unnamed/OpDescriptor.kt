package unnamed

/**
 * An operation on shared state that is applied atomically to the [affected] object; returns its
 * outcome.
 */
abstract class OpDescriptor {

    abstract fun perform(affected: Any?): Any?
}
