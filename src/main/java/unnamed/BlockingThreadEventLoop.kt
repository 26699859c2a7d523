package unnamed

/**
 * An event loop whose tasks run on [thread], blocked in [runUntil] while it waits for them.
 */
class BlockingThreadEventLoop(override val thread: Thread) : EventLoopBase()
