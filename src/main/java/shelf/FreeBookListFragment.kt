package shelf

import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.FreeReadBookListFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** The free-book list page of one title; its bar and state come from NoteAction. */
class FreeBookListFragment(index: Int, activity: BSFragmentActivity, titleId: String, title: String) :
    FreeReadBookListFragment(index, activity, titleId, title) {

    val mViewModel: NoteAction by viewModel { parametersOf(titleId, title) }
}
