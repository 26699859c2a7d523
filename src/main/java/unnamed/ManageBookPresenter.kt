/*
 * Drives the manage-book dialog. It opens the dialog titled for a move or a copy, then turns the
 * chosen collection into a new action. A collection arrives either as an id resolved through the
 * collection manager or from the view's picker. Both routes rebuild the current move or copy
 * action with that collection and hand it back to the view, while cancel and dismiss go straight
 * to the dialog.
 */
package unnamed

import com.belroto.meb.R
import com.belroto.meb.myshelf.view.dialog.managebook.ManageBookDialog

class ManageBookPresenter(
        private val view: ManageBookDialog,
        private val collectionManager: CollectionManager,
) : IManageBookPresenter {

    override fun showManageDialog(viewModel: ManageDialogViewModel) {
        // Move and Copy get a localized title before they are shown; any other action skips the
        // title and is applied at once.
        when (val action = viewModel.action) {
            is ManageBookAction.Move -> {
                view.showAction(
                        CollectionUtil.getString(R.string.myshelf_manage_dialog_title_move),
                        action
                )
            }

            is ManageBookAction.Copy -> {
                view.showAction(
                        CollectionUtil.getString(R.string.myshelf_manage_dialog_title_copy),
                        action
                )
            }

            else -> {
                // Xử lý các giá trị mặc định của `action`
                view.applyAction(action)
            }
        }
    }

    override fun onCollectionSelected(viewModel: SelectCollectionViewModel) {
        // An id the manager cannot resolve returns early and leaves the dialog's action unchanged.
        val collection = collectionManager.getCollection(viewModel.collectionId) ?: return
        applyCollectionChange(collection)
    }

    override fun showCollectionPicker(viewModel: PickCollectionViewModel) {
        view.pickCollection {
            applyCollectionChange(it)
        }
    }

    override fun onCancel() {
        view.handleCancel()
    }

    private fun applyCollectionChange(collection: BookCollection) {
        // The action kind comes from the view's model, so only the collection is replaced; a Copy,
        // for example, becomes Copy(chosen).
        val state = view.viewModel.action.value

        val action = when (state) {
            is ManageBookAction.Move -> ManageBookAction.Move(collection)
            is ManageBookAction.Copy -> ManageBookAction.Copy(collection)
            else -> null
        }

        // Nothing is applied when the current action is null or is neither Move nor Copy.
        action?.let { view.applyAction(it) }
    }

    override fun dismissDialog() {
        view.closeDialog()
    }
}
