/*
 * Binds each PopupListItemViewModel's label, check state and icon onto the row's CheckedTextView.
 * Taps are forwarded by position to the one listener set.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.belroto.meb.R

/**
 * Shows popup list rows in [layoutId] (a CheckedTextView `popup_item_label`) and reports taps.
 */
class PopupItemAdapter(private val layoutId: Int, private val items: List<PopupListItemViewModel>) :
    RecyclerView.Adapter<PopupItemAdapter.Holder>() {

    private var listener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val label = holder.itemView.findViewById<CheckedTextView>(R.id.popup_item_label)
        label.text = items[position].label
        // Read on each bind, so a change made with setChecked shows only once the row is rebound.
        label.isChecked = items[position].isChecked()
        label.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, null, null, null)
        // The position is read at tap time, so a row that moved since binding reports where it is
        // now. With no listener set, the tap does nothing.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition) }
    }

    /** Holds one row's view. */
    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
