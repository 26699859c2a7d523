/*
 * Lists the actions of a shelf book's menu, each carrying its label's string resource and whether
 * it needs the network; the getters hand these to whatever builds the menu.
 */
package unnamed

import com.belroto.meb.R

/**
 * The actions of a shelf book's menu, each with its label and whether it needs the network.
 */
enum class BookMenuAction(private val labelResId: Int, private val requireInternet: Boolean) {
    BOOK_DETAIL(R.string.myshelf_menu_book_detail, true),
    MOVE_TO_CLOUD(R.string.myshelf_menu_move_to_cloud, true),
    ADD_TO_WISH_LIST(R.string.myshelf_menu_add_to_wish_list, true),
    DELETE(R.string.myshelf_menu_delete, true),
    /**
     * Deleting the local file and sharing are the only actions that work offline.
     */
    DELETE_LOCAL_FILE(R.string.myshelf_menu_delete_local_file, false),
    RE_DOWNLOAD(R.string.myshelf_menu_re_download, true),
    RE_DOWNLOAD_ALTER(R.string.myshelf_menu_re_download_alter, true),
    SHARE(R.string.myshelf_menu_share, false),
    REVIEW(R.string.myshelf_menu_review, true),
    MORE_FROM_AUTHOR(R.string.myshelf_menu_more_from_author, true),
    MORE_FROM_SERIES(R.string.myshelf_menu_more_from_series, true);

    fun getLabelResId(): Int = labelResId

    fun getRequireInternet(): Boolean = requireInternet
}
