package unnamed

import androidx.fragment.app.FragmentManager

/**
 * The fragment manager a dialog is shown with, under the shrunk name its callers use.
 */
typealias n4 = FragmentManager
