package app.shelf.freebook

import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.FreeReadBookListFragment

/** The free-book list page of one title, sharing the host activity's view model. */
class FreeBookListFragment(index: Int, activity: BSFragmentActivity, titleId: String, title: String) :
    FreeReadBookListFragment(index, activity, titleId, title)
