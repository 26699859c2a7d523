package unnamed

import androidx.fragment.app.FragmentActivity
import com.belroto.meb.store.bookdetail.BookDetailInitialData
import com.belroto.meb.store.bookdetail.BookDetailMainFragment

/**
 * Opens a book's detail screen over the activity's content, to go back from.
 */
object BookDetailLauncher {

    @JvmStatic
    fun launch(activity: FragmentActivity?, data: BookDetailInitialData) {
        activity?.supportFragmentManager?.beginTransaction()
            ?.replace(android.R.id.content, BookDetailMainFragment.newInstance(data))?.addToBackStack(null)?.commit()
    }
}
