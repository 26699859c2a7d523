package unnamed

/**
 * The manage dialog's row the user tapped: the [action] it starts.
 */
class ManageDialogViewModel(val action: ManageBookAction)
