package unnamed

/**
 * The manage dialog's create-collection row, whose new collection becomes the target.
 */
class PickCollectionViewModel
