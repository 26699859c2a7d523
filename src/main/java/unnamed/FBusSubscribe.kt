package unnamed

/**
 * Marks an event handler of the app's event bus: EventBus's own @Subscribe.
 */
typealias FBusSubscribe = org.greenrobot.eventbus.Subscribe
