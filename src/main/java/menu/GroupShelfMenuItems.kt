/*
 * Each function builds a new TrailingText for the group shelf bar and passes the same label
 * resource twice. The action id it carries is what BookGroupViewModel matches.
 */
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

/** The group shelf bar's menu items; each id is turned into its event by BookGroupViewModel (ReportError, Top, Store, Ranking, Search, Login, Account, Back). */
fun acquireMenuItem(): Identifiable = TrailingText(FirstActionItemId, R.string.group_menu_report_error, R.string.group_menu_report_error)

/**
 * Browse numbering runs one behind the ids. FirstActionItemId belongs to the report-error item, so
 * the first browse item carries SecondActionItemId and the seventh carries EighthActionItemId.
 */
fun firstBrowseMenuItem(): Identifiable = TrailingText(SecondActionItemId, R.string.group_menu_top, R.string.group_menu_top)

/**
 * Has the same label as MenuItems.shopLinkMenuItem but a different id, so the two are handled
 * apart.
 */
fun secondBrowseMenuItem(): Identifiable = TrailingText(ThirdActionItemId, R.string.menu_shop_link, R.string.menu_shop_link)

fun thirdBrowseMenuItem(): Identifiable = TrailingText(FourthActionItemId, R.string.group_menu_ranking, R.string.group_menu_ranking)

fun fourthBrowseMenuItem(): Identifiable = TrailingText(FifthActionItemId, R.string.menu_search, R.string.menu_search)

fun fifthBrowseMenuItem(): Identifiable = TrailingText(SixthActionItemId, R.string.menu_login, R.string.menu_login)

fun sixthBrowseMenuItem(): Identifiable = TrailingText(SeventhActionItemId, R.string.group_menu_account, R.string.group_menu_account)

fun seventhBrowseMenuItem(): Identifiable = TrailingText(EighthActionItemId, R.string.back, R.string.back)

/**
 * The two selection items use their own id series, apart from the eight action ids.
 */
fun newIconMenuItem(): Identifiable = TrailingText(FirstSelectionActionItemId, R.string.dialog_title_new_icon, R.string.dialog_title_new_icon)

fun archiveMenuItem(): Identifiable = TrailingText(SecondSelectionActionItemId, R.string.group_menu_archive, R.string.group_menu_archive)
