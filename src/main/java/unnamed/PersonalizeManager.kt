/*
 * Each method makes one StoreAPI call with the signed-in user's token and answers through
 * callbacks. loadShortcuts records each group's category ids in categoryIds. saveShortcuts sends
 * every recorded id as the ones to replace. The comics and fiction lookups read the same map, so
 * they depend on that group's shortcuts having been loaded first.
 */
package unnamed

import com.belroto.meb.dataaccess.webservice.model.Result
import com.belroto.meb.dataaccess.webservice.model.asFailure
import com.belroto.meb.dataaccess.webservice.model.asSuccess
import com.belroto.meb.dataaccess.webservice.model.mapToBook
import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.dataaccess.webservice.personalize.response.ShortcutCache
import com.belroto.meb.dataaccess.webservice.personalize.response.UserGetShortcutData
import com.belroto.meb.dataaccess.webservice.store.StoreAPI

/**
 * The user's personal store shortcuts and favourite categories, on the store's server. It keeps
 * the categories of each group's shortcuts as last loaded.
 */
class PersonalizeManager : IPersonalizeManager {

    /**
     * Keyed by category group id; a later load of the same group overwrites its list.
     */
    private val categoryIds = HashMap<Int, List<Int>>()

    /**
     * Read afresh on each call; null when no user is signed in, and then sent as null.
     */
    private val token: String?
        get() = getUserManager().currentUser?.token

    override fun loadShortcuts(
        categoryGroupId: Int,
        autoLoad: Boolean,
        onFail: (Int?, String, Throwable?) -> Unit,
        onSuccess: (List<CategoryShortcut>, List<ShortcutCache>, Int) -> Unit
    ) = StoreAPI.call<UserGetShortcutData>(
        "userGetShortcut", mapOf("categoryGroupId" to categoryGroupId, "withBooks" to autoLoad, "token" to token), onFail
    ) { data ->
        val categories = data.categoryList.orEmpty()
        categoryIds[categoryGroupId] = categories.map { it.id }
        // A shortcut whose cache condition string matches no CacheCondition falls back to NEW; a
        // null book list becomes empty.
        onSuccess(categories, data.shortcutList.orEmpty().map { shortcut ->
            ShortcutCache(
                shortcut.id, shortcut.name,
                CacheCondition.values().firstOrNull { it.data == shortcut.cacheCondition } ?: CacheCondition.NEW,
                shortcut.bookList.orEmpty().map { it.mapToBook() }
            )
        }, categoryGroupId)
    }

    /**
     * replacedIds flattens every group's ids, e.g. {1:[3,4], 2:[7]} sends [3,4,7]. On failure the
     * error is only logged and onAnswer still runs, so the caller cannot tell the two apart.
     */
    override fun saveShortcuts(shortcuts: List<CategoryShortcut>, onAnswer: () -> Unit) = StoreAPI.call<Any>(
        "userSaveShortcut", mapOf("categoryIds" to shortcuts.map { it.id }, "replacedIds" to categoryIds.values.flatten(), "token" to token),
        { _, description, _ -> AppLog.warn("Shortcuts not saved: $description"); onAnswer() }
    ) { onAnswer() }

    override fun addIgnoreBooks(bookIds: List<Int>?, seriesIds: List<Int>?, onResult: (Result<String, Unit>) -> Unit) =
        StoreAPI.call<Any>(
            "userAddIgnoreBooks", mapOf("bookIds" to bookIds, "seriesIds" to seriesIds, "token" to token),
            { _, description, _ -> onResult(description.asFailure()) }
        ) { onResult(Unit.asSuccess()) }

    /**
     * Empty until the comics group's shortcuts have loaded.
     */
    override fun comicsCategoryIds(): List<Int> = categoryIds[CategoryGroupId.comics().id].orEmpty()

    override fun fictionCategoryIds(): List<Int> = categoryIds[CategoryGroupId.fiction().id].orEmpty()
}
