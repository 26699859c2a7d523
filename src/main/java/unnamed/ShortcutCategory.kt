package unnamed

import com.belroto.meb.dataaccess.webservice.personalize.dataclass.CategoryShortcut
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * A cell of the category shortcut row: a tap opens the category.
 */
class ShortcutCategory(override val id: Int, override val name: String) : TextItem(), CategoryCellModel {

    override val text get() = name

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = presenter.onClickCategoryCell(this)
}

fun List<CategoryShortcut>.toCategoryShortcutViewModels() = map { ShortcutCategory(it.id, it.name) }
