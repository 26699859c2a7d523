package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/*
 * Minimalistic wait-free consensus, decided just once.
 * The first caller that changes the _consensus field wins, and every caller
 * completes with that same decision.
 */
abstract class ConsensusOnce<T> : OpDescriptor() {

    companion object {
        /**
         * The field name string must match the _consensus property.
         */
        @JvmField
        val CONSENSUS: AtomicReferenceFieldUpdater<ConsensusOnce<*>, Any?> = AtomicReferenceFieldUpdater.newUpdater(ConsensusOnce::class.java, Any::class.java, "_consensus")
    }

    @Volatile
    @JvmField
    var _consensus: Any? = UNDECIDED

    /**
     * Once decided, propose is skipped. A caller that loses the race still calls complete with the
     * winning value.
     */
    final override fun perform(affected: Any?): Any? {
        val current = _consensus
        val decision = if (current === UNDECIDED) decideOrGet(propose(affected as T)) else current

        complete(affected as T, decision)
        return decision
    }

    abstract fun complete(value: T, consensus: Any?)

    abstract fun propose(value: T): Any?

    fun decideOrGet(proposition: Any?): Any? {
        return if (trySetConsensus(proposition)) proposition else _consensus
    }

    fun trySetConsensus(proposition: Any?): Boolean {
        // UNDECIDED cannot be proposed, because storing it would reopen the decision.
        check(proposition !== UNDECIDED)
        return CONSENSUS.compareAndSet(this, UNDECIDED, proposition)
    }

}
