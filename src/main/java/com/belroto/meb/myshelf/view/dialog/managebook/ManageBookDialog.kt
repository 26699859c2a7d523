package com.belroto.meb.myshelf.view.dialog.managebook

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.belroto.meb.R
import unnamed.BookCollection
import com.belroto.meb.view.viewmodel.IBaseAdapterItemViewModel
import unnamed.CollectionManager
import unnamed.CreateCollectionItem
import unnamed.ManageAction
import unnamed.ManageBookAction
import unnamed.ManageBookPresenter
import unnamed.ManageDialogViewModel
import unnamed.PickCollectionViewModel
import unnamed.SelectCollectionViewModel
import unnamed.getCollectionManager

/**
 * The shelf's manage dialog for the selected books: its rows are the actions; Move and Copy then
 * list the create-collection row and the user's collections to pick the target. The chosen action
 * goes to [onSelected].
 */
class ManageBookDialog(
    context: Context,
    private val onSelected: (ManageAction) -> Unit,
    private val collectionManager: CollectionManager = getCollectionManager()
) : Dialog(context) {

    val viewModel = ManageBookViewModel()
    val presenter = ManageBookPresenter(this, collectionManager)
    private val list by lazy { ListView(context) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.myshelf_manage)
        setContentView(list)
        setOnCancelListener { viewModel.action.value = null }
        val actions = listOf(ManageBookAction.Move(null), ManageBookAction.Copy(null), ManageBookAction.Apply(ManageAction.MoveToCloud),
            ManageBookAction.Apply(ManageAction.Archive), ManageBookAction.Apply(ManageAction.MoveToShelf))
        val labels = listOf(R.string.myshelf_manage_move, R.string.myshelf_manage_copy, R.string.myshelf_manage_move_to_cloud,
            R.string.myshelf_manage_archive, R.string.myshelf_manage_move_to_shelf)
        show(labels.map { context.getString(it) }) { presenter.showManageDialog(ManageDialogViewModel(actions[it])) }
    }

    /** Lists [rows]: a text, or an adapter item drawn with its own layout. */
    private fun show(rows: List<Any>, onTap: (Int) -> Unit) {
        list.adapter = object : ArrayAdapter<Any>(context, android.R.layout.simple_list_item_1, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = (rows[position] as? IBaseAdapterItemViewModel)
                ?.let { LayoutInflater.from(context).inflate(it.getLayoutId(), parent, false) } ?: super.getView(position, null, parent)
        }
        list.setOnItemClickListener { _, _, position, _ -> onTap(position) }
    }

    /** Titles the dialog [title] and lists the collections to pick [action]'s target from. */
    fun showAction(title: String, action: ManageBookAction) {
        viewModel.action.value = action
        setTitle(title)
        val collections = collectionManager.loadCollectionDataFromDB()
        show(listOf(CreateCollectionItem()) + collections.map { it.getName().orEmpty() }) {
            if (it == 0) presenter.showCollectionPicker(PickCollectionViewModel())
            else presenter.onCollectionSelected(SelectCollectionViewModel(collections[it - 1].getCollectionId()))
        }
    }

    /** Hands [action] on as the shelf's action and closes. */
    fun applyAction(action: ManageBookAction) {
        when (action) {
            is ManageBookAction.Move -> onSelected(ManageAction.MoveToCollection(action.collection))
            is ManageBookAction.Copy -> onSelected(ManageAction.AddToCollection(action.collection))
            is ManageBookAction.Apply -> onSelected(action.action)
        }
        presenter.dismissDialog()
    }

    /** Creates a new collection and hands it to [onPicked]. */
    fun pickCollection(onPicked: (BookCollection) -> Unit) {
        val name = context.getString(R.string.myshelf_manage_create_collection)
        collectionManager.createCollection("$name ${collectionManager.loadCollectionDataFromDB().size + 1}")?.let(onPicked)
    }

    fun handleCancel() = cancel()

    fun closeDialog() = dismiss()
}
