package unnamed

import androidx.databinding.ObservableBoolean

/**
 * The badges a shelf cell shows on its cover: sample, and new edition.
 */
class ShelfBadges {
    private val sample = ObservableBoolean(false)
    private val newEdition = ObservableBoolean(false)

    fun sampleBadge(): ObservableBoolean = sample

    fun newEditionBadge(): ObservableBoolean = newEdition
}
