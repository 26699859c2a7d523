package unnamed

/**
 * The file on the device is the sample's: the full book must be downloaded again.
 */
object RedownloadRequired : OpenBookAction()
