package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache

/**
 * The user's personal store shortcuts and favourite categories.
 */
interface IPersonalizeManager {

    /** The user's shortcuts on a category group, with their first books when [autoLoad] is set. */
    fun loadShortcuts(
        categoryGroupId: Int,
        autoLoad: Boolean,
        onFail: (Int?, String, Throwable?) -> Unit,
        onSuccess: (List<CategoryShortcut>, List<ShortcutCache>, Int) -> Unit
    )

    /** Keeps [shortcuts] in place of the user's shortcuts as last loaded; [onAnswer] runs once the server answered. */
    fun saveShortcuts(shortcuts: List<CategoryShortcut>, onAnswer: () -> Unit = {})

    /** Hides books and series from the user's "you may also like" row. */
    fun addIgnoreBooks(bookIds: List<Int>?, seriesIds: List<Int>?, onResult: (Result<String, Unit>) -> Unit)

    /** The categories of the user's comics shortcuts, as last loaded. */
    fun comicsCategoryIds(): List<Int>

    /** The categories of the user's fiction shortcuts, as last loaded. */
    fun fictionCategoryIds(): List<Int>
}
