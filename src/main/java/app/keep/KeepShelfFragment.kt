package app.keep

import jp.telbevo.reader.shelf.BSFragmentActivity
import jp.telbevo.reader.shelf.KeepFragment

/** The keep shelf page whose top app bar TopAppBarViewModel drives. */
class KeepShelfFragment(index: Int, activity: BSFragmentActivity) : KeepFragment(index, activity)
