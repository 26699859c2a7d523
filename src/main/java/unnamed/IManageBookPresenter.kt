package unnamed

/**
 * What the manage dialog asks of its presenter: start an action, take the picked target
 * collection, cancel and dismiss.
 */
interface IManageBookPresenter {
    fun showManageDialog(viewModel: ManageDialogViewModel)
    fun onCollectionSelected(viewModel: SelectCollectionViewModel)
    fun showCollectionPicker(viewModel: PickCollectionViewModel)
    fun onCancel()
    fun dismissDialog()
}
