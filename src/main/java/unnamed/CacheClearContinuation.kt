package unnamed

import kotlin.coroutines.Continuation

class CacheClearContinuation(
        private val continuation: Continuation<Any?>,
        private val request: FollowManager.FollowRequest
) : () -> Unit {
    /**
     * Must run at most once, because a continuation accepts a single resume; cleanup runs after
     * the caller resumes.
     */
    override fun invoke() {

        // Resume the waiting caller with FollowResult(false)
        val result = FollowResult(false)
        continuation.resumeWith(Result.success(result))

        // The request is no longer pending
        request.followManager.pendingIds.remove(request.targetId)

        EventDispatcher.post(FollowStateChangedEvent())
    }
}
