package unnamed

import java.util.concurrent.Executors

object SingleThreadDispatcher : CoroutineLauncher() {
    /**
     * With a single thread, dispatched tasks run one at a time, in submission order.
     */
    override val dispatcher: ExecutorTaskDispatcher =
            Executors
                    .newFixedThreadPool(1)
                    .asCoroutineDispatcher()
}
