package unnamed

import org.greenrobot.eventbus.EventBus

/**
 * The app's one event bus: handlers marked with EventBus's @Subscribe receive posted events.
 */
object EventBusRegistrar {

    @JvmStatic
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    @JvmStatic
    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    @JvmStatic
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}
