/*
 * Builds the app bar model for a web page from its context state. Blank pages and after-reading
 * URLs return early with empty bars. Otherwise the launch source chooses between a back button
 * with no title and start items and titles picked per route parsed from the URL. Trailing items
 * are wrapped as badge-free TopBarItem entries, and the sync item is disabled while a sync runs.
 */
package jp.telbevo.reader.domain.usecase

import appbar.AfterReadingNextVolumeItemId
import appbar.BackHomeItemId
import appbar.BackItemId
import appbar.DefaultStartItemId
import app.trailing.DrawableIconSource
import app.trailing.Identifiable
import app.trailing.ItemOptions
import appbar.MainItemId
import appbar.NextVolumeItemId
import appbar.PrevVolumeItemId
import appbar.StoreItemId
import appbar.SyncItemId
import app.trailing.TrailingSeparator
import app.trailing.TrailingText
import jp.telbevo.reader.R
import app.websearch.LaunchOrigin as LaunchSource
import app.afterreading.AfterReadingLauncher
import app.display.Logger2
import app.trailing.ImageUpdateListener2
import app.workdb.CollectionsUtil
import model.AppBarResult
import app.push.WebPageContextState
import org.koin.core.annotation.Factory
import app.route.DetailedRoute
import app.route.Route
import app.route.ShortRoute
import app.route.ShortRouteVariant
import app.route.SimpleRoute
import app.route.StoreTopRoute
import app.route.WebRoute
import topbar.NoBadge
import topbar.TopBarItem

@Factory
class BuildWebPageAppBarUseCase() {
    operator fun invoke(state: WebPageContextState): AppBarResult {
        val currentType = state.loginType
        val url = state.url
        // This initial value stays as the title for ShortRouteVariant and ShortRoute, which assign
        // no title of their own.
        var titleRes: Int? = 2131821147
        Logger2.trace()

        // 特殊ケース (Early Return)
        if (url.isNullOrEmpty() || url == "about:blank") {
            // An empty or blank page still shows the bar (true), but with no title, options or
            // items.
            return AppBarResult(true, ImageUpdateListener2(null, null, emptyList()))
        }

        // STEP 1: AfterReadingLauncher の対象URL判定
        if (AfterReadingLauncher.isAfterReadingUrl(url)) {
            // After-reading pages return false here; every other path returns true.
            return AppBarResult(false, ImageUpdateListener2(null, null, emptyList()))
        }

        // STEP 2: ルート解析
        val currentRoute = Route.findRoute(url)
        currentRoute::class.simpleName
        Logger2.trace()
        // Any launch source other than NONE, SHELF or STORE, for example BOOT, takes the
        // back-button branch whatever the route is.
        val useReadingTitle = (currentType != LaunchSource.NONE) &&
                (currentType != LaunchSource.SHELF) &&
                (currentType != LaunchSource.STORE)

        // Declared without a value. Each branch of the if and the when assigns it exactly once,
        // which Kotlin requires before it is read below.
        val startItems: ItemOptions

        val trailingItems = mutableListOf<Identifiable>()
        val extraItems = mutableListOf<Identifiable>()

        if (useReadingTitle) {
            startItems = ItemOptions(
                id = BackItemId,
                titleRes = R.string.back,
                icon = DrawableIconSource(R.drawable.appbar_ic_back_gray),
            )
            // 起動元が BOOT かつ非アクティベーション時のみ表示
            val isBootAndNotRelogin = currentType == LaunchSource.BOOT && !state.isActivation

            if (isBootAndNotRelogin) {
                trailingItems.add(
                    TrailingText(
                        BackHomeItemId,
                        R.string.wv_btn_back_home,
                        R.string.wv_text_back_home
                    )
                )
            }
            // Reading launches show no title text, only the back item and optional trailing text.
            titleRes = null

        } else {
            when (currentRoute) {
                is DetailedRoute -> {
                    titleRes = R.string.shelf_detail_title
                    startItems = CollectionsUtil.itemOptionsOf(DefaultStartItemId)
                }

                is SimpleRoute -> {
                    titleRes = R.string.main_title
                    startItems = CollectionsUtil.itemOptionsOf(MainItemId)

                    //　前後ナビゲーション
                    if(!state.isAfterReadingFront)
                    {
                        // With hasNextVolume true the trailing list becomes previous-volume text,
                        // separator, next-volume text. With it false only the next-volume text is
                        // added.
                        if (state.hasNextVolume) {
                            // 前巻リンクと区切り
                            trailingItems.add(
                                TrailingText(
                                    PrevVolumeItemId,
                                    R.string.wv_btn_prev_vol,
                                    R.string.wv_text_prev_vol
                                )
                            )
                            trailingItems.add(TrailingSeparator())
                        }

                        // 次巻リンク
                        trailingItems.add(
                            TrailingText(
                                NextVolumeItemId,
                                R.string.wv_btn_next_vol,
                                R.string.wv_text_next_vol
                            )
                        )
                    }else{
                        // On the after-reading front only one next-volume item is shown. It uses
                        // the same strings as the normal next link but a different id.
                        trailingItems.add(
                            TrailingText(
                                AfterReadingNextVolumeItemId,
                                R.string.wv_btn_next_vol,
                                R.string.wv_text_next_vol
                            )
                        )
                    }
                }

                is StoreTopRoute -> {
                    startItems = CollectionsUtil.itemOptionsOf(StoreItemId)
                    titleRes = R.string.web_title
                }

                is WebRoute -> {
                    startItems = CollectionsUtil.itemOptionsOf(DefaultStartItemId)
                    titleRes = R.string.web_title
                }

                is ShortRouteVariant -> {
                    startItems = CollectionsUtil.itemOptionsOf(StoreItemId)
                }

                is ShortRoute -> {
                    startItems = CollectionsUtil.itemOptionsOf(DefaultStartItemId)
                }
                else -> {
                    // その他のルート：直前のタイトル、なければアプリ名を表示
                    titleRes = if (state.previousTitleResId != null) {
                        state.previousTitleResId
                    } else {
                        R.string.app_name
                    }
                    startItems = CollectionsUtil.itemOptionsOf(DefaultStartItemId)
                }
            }
        }

        // 末尾項目をまとめて最終リストを生成
        val finalEndItems = trailingItems + extraItems

        // An item is disabled only when its id is SyncItemId while state.isSyncing is true. Every
        // item gets NoBadge.
        val menuList = finalEndItems.map { item ->
            TopBarItem(
                item = item,
                enabled = !(item.id == SyncItemId && state.isSyncing),
                badgeState = NoBadge
            )
        }

        // Apart from the two early returns, the bar is always shown (true).
        return AppBarResult(
            true,
            ImageUpdateListener2(
                titleRes = titleRes,
                options = startItems,
                items = menuList
            )
        )
    }
}
