/*
 * Popup dialog that lists SelectableItem rows in a vertical RecyclerView, built either through
 * Builder or through the companion create helpers. The list, adapter, width and divider are only
 * set up in onCreate, so setFixedWidth has to be called before the dialog is created to take
 * effect. A row click dismisses the dialog first and then passes the row's position and wrapped
 * value to listener. setSelectedItem updates each item's checked state and refreshes the adapter
 * once the list exists.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R
import com.belroto.meb.dialog.popupdialog.PopupDialog
import com.belroto.meb.view.SkipLastItemDeviderItemDecoration

class ListPopupDialog<T>(
        context: Context,
        private val itemViewModels: List<SelectableItem<T>>,
        private val itemLayoutId: Int,
        themeResId: Int) : PopupDialog
(context, themeResId) {

    companion object {
        /**
         * Each value becomes an item labelled by its toString, and every one starts with
         * isSelected true.
         */
        fun <T : Any> create(context: Context, vararg enumvalues: T): ListPopupDialog<T> {
            val builder = Builder<T>(context)

            for(e in enumvalues) {
                builder.addItem(SelectableItem(e))
            }
            return builder.build()
        }

        @JvmStatic
        fun <T : Any> create(context: Context, baseTheme: BaseTheme, vararg enumvalues: T): ListPopupDialog<T> {
            val builder = Builder<T>(context)

            for(e in enumvalues) {
                builder.addItem(SelectableItem(e, theme = baseTheme.dialogThemeResId))
            }
            builder.setTheme(baseTheme)
            return builder.build()
        }
    }

    var listener: OnItemClickListener<T>? = null
    private var recyclerView: RecyclerView? = null
    // -1 means no fixed width; only a positive value is applied, and never in full screen.
    private var fixedWidth = -1

    private fun setupRecyclerView() {
        setContentView(R.layout.list_popup_dialog_view)

        recyclerView = findViewById(R.id.recyclerView)

        val itemAdapter = PopupItemAdapter(itemLayoutId, itemViewModels)
        itemAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Dismissing before the callback runs means the listener may open another dialog
                // without this one still showing.
                dismiss()
                val clickedItem = itemViewModels[position]
                listener?.onItemClick(position, clickedItem.item)
            }
        })

        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = itemAdapter

        if (fixedWidth > 0 && !isFullScreen()) {
            recyclerView?.layoutParams?.width = fixedWidth
        }

        val divider = SkipLastItemDeviderItemDecoration(context, RecyclerView.VERTICAL)
        val drawable = ContextCompat.getDrawable(context, R.drawable.divider_gray)
        // If the drawable does not resolve, the decoration keeps its own default divider.
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        recyclerView?.addItemDecoration(divider)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupRecyclerView()
    }

    fun setFixedWidth(width: Int) {

        this.fixedWidth = width
    }

    // Only items equal to selectedValue are checked and all others are unchecked; before onCreate
    // the adapter is absent, so only the item states change.
    fun setSelectedItem(selectedValue: T) {
        itemViewModels.forEach {
            it.setChecked(selectedValue != null && selectedValue == it.item)
        }
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    interface OnItemClickListener<T> {
        fun onItemClick(position: Int, payload: T)
    }

    // isSelected defaults to true, so items built without it start selected.
    open class SelectableItem<T>(val item : T,
             label: String = item.toString(),
             icon: Drawable? = null,
             isSelected: Boolean = true,
             theme : Int = 0)
        : PopupListItemViewModel(label, icon, theme) {

        init {
            setSelected(isSelected)
        }
    }

    class Builder<K : Any>(private val context: Context) {

        private val items = ArrayList<SelectableItem<K>>()
        private var layoutId = R.layout.recycler_item_default_list_popup_layout
        /**
         * Read when the Builder is constructed, not when build is called.
         */
        private var theme: BaseTheme = themeManager.getCurrentAppTheme().baseTheme

        fun setLayoutId(id : Int) {
            this.layoutId = id
        }

        fun addItem(item : SelectableItem<K>) {
            items.add(item)
        }

        fun setTheme(theme : BaseTheme) {
            this.theme = theme
        }

        fun addItems(items : List<SelectableItem<K>>) {
            this.items.addAll(items)
        }

        /**
         * Models implementing SelectableModel keep their own selection state; all other models
         * start selected.
         */
        fun addModels(models : List<K>) {
            for(item in models) {
                if(item is SelectableModel) {
                    addItem(SelectableItem(item, isSelected = item.isSelected()))
                }
                else {
                    addItem(SelectableItem(item))
                }
            }
        }

        /**
         * The builder's own item list is passed by reference, so items added after build also show
         * up in the dialog.
         */
        fun build() : ListPopupDialog<K> {
            return ListPopupDialog(
                    context = context,
                    itemViewModels = items,
                    itemLayoutId = layoutId,
                    themeResId = theme.dialogThemeResId
            )
        }
    }
}
