package unnamed

/**
 * The book manager's name for the app's event bus.
 */
typealias AppEventBus = EventBusRegistrar
