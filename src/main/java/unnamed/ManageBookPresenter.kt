package unnamed

import com.belroto.meb.R
import com.belroto.meb.myshelf.view.dialog.managebook.ManageBookDialog

class ManageBookPresenter(
        private val view: ManageBookDialog,
        private val collectionManager: CollectionManager,
) : IManageBookPresenter {

    override fun showManageDialog(viewModel: ManageDialogViewModel) {
        // Move and Copy first need a target collection, so they open a titled dialog; other
        // actions apply at once.
        when (val tabType = viewModel.action) {
            is ManageBookAction.Move -> {
                view.showAction(
                        CollectionUtil.getString(R.string.myshelf_manage_dialog_title_move),
                        tabType
                )
            }

            is ManageBookAction.Copy -> {
                view.showAction(
                        CollectionUtil.getString(R.string.myshelf_manage_dialog_title_copy),
                        tabType
                )
            }

            else -> {
                // Xử lý các giá trị mặc định của `tabType`
                view.applyAction(tabType)
            }
        }
    }

    override fun onCollectionSelected(viewModel: SelectCollectionViewModel) {
        // An id with no matching collection is dropped without applying anything.
        val shelfDescription = collectionManager.getCollection(viewModel.collectionId) ?: return
        applyCollectionChange(shelfDescription)
    }

    override fun showCollectionPicker(viewModel: PickCollectionViewModel) {
        // Takes the same path as onCollectionSelected, using the picked collection directly.
        view.pickCollection {
            applyCollectionChange(it)
        }
    }

    override fun onCancel() {
        view.handleCancel()
    }

    private fun applyCollectionChange(collection: BookCollection) {
        // Rebuilds the view's current Move or Copy with the chosen target; any other current
        // action ignores the selection.
        val state = view.viewModel.action.value

        val tabType = when (state) {
            is ManageBookAction.Move -> ManageBookAction.Move(collection)
            is ManageBookAction.Copy -> ManageBookAction.Copy(collection)
            else -> null
        }

        tabType?.let { view.applyAction(it) }
    }

    override fun dismissDialog() {
        view.closeDialog()
    }
}
