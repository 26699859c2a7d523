package unnamed

import com.belroto.meb.view.viewmodel.IBaseAdapterItemViewModel

/**
 * A list item drawn with the layout [viewType].
 */
abstract class BaseItemViewModel(val viewType: Int) : IBaseAdapterItemViewModel {

    override fun getLayoutId(): Int = viewType
}
