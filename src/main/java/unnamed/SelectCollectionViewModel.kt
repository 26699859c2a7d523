package unnamed

/**
 * A collection row of the manage dialog: the collection it names.
 */
class SelectCollectionViewModel(val collectionId: Int)
