package menu

import app.trailing.EighthActionItemId
import app.trailing.FifthActionItemId
import app.trailing.FirstActionItemId
import app.trailing.FirstSelectionActionItemId
import app.trailing.FourthActionItemId
import app.trailing.Identifiable
import app.trailing.SecondActionItemId
import app.trailing.SecondSelectionActionItemId
import app.trailing.SeventhActionItemId
import app.trailing.SixthActionItemId
import app.trailing.ThirdActionItemId
import app.trailing.TrailingText
import jp.telbevo.reader.R

/** The group shelf bar's menu items; each id is turned into its event by BookGroupViewModel. */
fun acquireMenuItem(): Identifiable = TrailingText(FirstActionItemId, R.string.group_menu_acquire, R.string.group_menu_acquire)

fun firstBrowseMenuItem(): Identifiable = TrailingText(SecondActionItemId, R.string.group_menu_refresh, R.string.group_menu_refresh)

fun secondBrowseMenuItem(): Identifiable = TrailingText(ThirdActionItemId, R.string.keep_menu_sort, R.string.keep_menu_sort)

fun thirdBrowseMenuItem(): Identifiable = TrailingText(FourthActionItemId, R.string.keep_menu_filter, R.string.keep_menu_filter)

fun fourthBrowseMenuItem(): Identifiable = TrailingText(FifthActionItemId, R.string.dialog_search_title, R.string.dialog_search_title)

fun fifthBrowseMenuItem(): Identifiable = TrailingText(SixthActionItemId, R.string.dialog_btn_settings, R.string.dialog_btn_settings)

fun sixthBrowseMenuItem(): Identifiable = TrailingText(SeventhActionItemId, R.string.help, R.string.help)

fun seventhBrowseMenuItem(): Identifiable = TrailingText(EighthActionItemId, R.string.common_sync, R.string.common_sync)

fun newIconMenuItem(): Identifiable = TrailingText(FirstSelectionActionItemId, R.string.dialog_title_new_icon, R.string.dialog_title_new_icon)

fun archiveMenuItem(): Identifiable = TrailingText(SecondSelectionActionItemId, R.string.group_menu_archive, R.string.group_menu_archive)
