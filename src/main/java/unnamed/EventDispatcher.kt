package unnamed

/**
 * The shelf's and follow code's name for the app's event bus.
 */
typealias EventDispatcher = EventBusRegistrar
