package unnamed

import com.belroto.meb.R
import com.belroto.meb.store.mainstore.presenter.INewStoreTabPresenter

/**
 * The buffet tab's first row: the user's buffet membership, [currentName] until [expireDateLabel],
 * with the days left when it ends soon, or an invitation to join without one.
 */
class MemberInfoItem : TextItem() {

    private var isDueSoon = false
    private var expireDateLabel = ""
    private var daysLeft = 0
    private var currentName = ""
    private var hasSubscription = false

    fun updateInfo(isDueSoon: Boolean, expireDateLabel: String, daysLeft: Int, currentName: String, hasSubscription: Boolean) {
        this.isDueSoon = isDueSoon
        this.expireDateLabel = expireDateLabel
        this.daysLeft = daysLeft
        this.currentName = currentName
        this.hasSubscription = hasSubscription
    }

    override val text: String
        get() = AppLog.getAppContext().run {
            when {
                !hasSubscription -> getString(R.string.store_buffet_join)
                isDueSoon -> getString(R.string.store_buffet_member_due_soon, currentName, daysLeft, expireDateLabel)
                else -> getString(R.string.store_buffet_member_until, currentName, expireDateLabel)
            }
        }

    override fun onTap(presenter: INewStoreTabPresenter, position: Int) = Unit
}
