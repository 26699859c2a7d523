package com.belroto.meb

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import unnamed.AppConfig
import unnamed.Book2
import unnamed.BookPack
import unnamed.FragmentCallbacks
import unnamed.ThumbnailUtil

/**
 * The rows of a list of store books, each book a cell with its cover (once in the covers folder)
 * and name. A pack row shows its books side by side, each cell opening its book's detail through
 * the screen's [FragmentCallbacks]; another row shows its one book and is opened by the list's own
 * item click. [screen] names the screen that shows the list.
 */
class StoreBookCellArrayAdapter(context: Context, books: List<Book2>, val screen: String) :
    ArrayAdapter<Book2>(context, 0, books) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView as? LinearLayout ?: LinearLayout(context)
        row.removeAllViews()
        val book = getItem(position)!!
        val pack = book as? BookPack
        row.weightSum = pack?.capacity?.toFloat() ?: 1f
        (pack?.books ?: listOf(book)).forEach {
            row.addView(cell(it, pack != null, parent), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        return row
    }

    private fun cell(book: Book2, opens: Boolean, parent: ViewGroup): View {
        val cell = LayoutInflater.from(context).inflate(R.layout.item_store_book_cell, parent, false)
        cell.findViewById<TextView>(R.id.cellTitle).text = book.bookName
        val cover = ThumbnailUtil.getThumbnail(AppConfig.storagePath + "small/", book)
        cell.findViewById<ImageView>(R.id.cellCover).apply {
            if (cover != null) setImageBitmap(cover) else setImageResource(R.drawable.book_cover_placeholder)
        }
        if (opens) cell.setOnClickListener { (FragmentManager.findFragment<Fragment>(it) as? FragmentCallbacks)?.openBook(book) }
        return cell
    }
}
