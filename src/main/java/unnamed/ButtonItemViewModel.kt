package unnamed

/**
 * A button of the buying flow.
 */
class ButtonItemViewModel
