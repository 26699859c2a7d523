package unnamed

/**
 * An action of the manage dialog: move or copy the selected books to a collection (null until one
 * is picked), or [Apply] one of the shelf's other actions at once.
 */
sealed class ManageBookAction {
    class Move(val collection: BookCollection?) : ManageBookAction()
    class Copy(val collection: BookCollection?) : ManageBookAction()
    class Apply(val action: ManageAction) : ManageBookAction()
}
