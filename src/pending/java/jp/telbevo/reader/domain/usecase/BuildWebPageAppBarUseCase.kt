package jp.telbevo.reader.domain.usecase

import appbar.AfterReadingNextVolumeItemId
import appbar.AppBarConfig
import appbar.AppBarItem
import appbar.BackHomeItemId
import appbar.BackItemId
import appbar.DefaultStartItemId
import app.trailing.DrawableIconSource
import app.trailing.Identifiable
import app.trailing.ItemOptions
import appbar.MainItemId
import appbar.NextVolumeItemId
import appbar.PageSource
import appbar.PrevVolumeItemId
import appbar.StoreItemId
import appbar.SyncItemId
import app.trailing.TrailingSeparator
import app.trailing.TrailingText
import jp.telbevo.reader.R
import app.websearch.LaunchOrigin as LaunchSource
import app.afterreading.AfterReadingLauncher
import logging.ShelfClickListener
import model.AppBarResult
import app.push.WebPageContextState
import org.koin.core.annotation.Factory
import app.route.DetailedRoute
import app.route.Route
import app.route.ShortRoute
import app.route.ShortRouteVariant
import app.route.SimpleRoute
import app.route.StoreRoute
import app.route.WebRoute
import toolbar.StartItemFactory

@Factory
class BuildWebPageAppBarUseCase() {
    operator fun invoke(state: WebPageContextState): AppBarResult {
        val currentType = state.loginType
        val url = state.url
        // This is the default title when no branch below replaces it; the reading-title path sets
        // it to null.
        var titleRes: Int? = 2131821147
        ShelfClickListener.trace()

        // 特殊ケース (Early Return)
        if (url.isNullOrEmpty() || url == "about:blank") {
            // Blank pages keep the bar shown but use an empty default config.
            return AppBarResult(true, AppBarConfig())
        }

        // STEP 1: AfterReadingLauncher の対象URL判定
        if (AfterReadingLauncher.isAfterReadingUrl(url)) {
            // After-reading URLs hide the app bar and return no end items.
            return AppBarResult(false, AppBarConfig(endItems = emptyList()))
        }

        // STEP 2: ルート解析
        val currentRoute = Route.findRoute(url)
        currentRoute::class.simpleName
        ShelfClickListener.trace()
        // Any launch source other than NONE, SHELF or STORE gets the back-button layout, whatever
        // the route.
        val useReadingTitle = (currentType != LaunchSource.NONE) &&
                (currentType != LaunchSource.SHELF) &&
                (currentType != LaunchSource.STORE)

        // Every branch below must assign startItems, because it is a val used in the result.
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

            // The home link appears only for BOOT launches that are not activations.
            if (isBootAndNotRelogin) {
                trailingItems.add(
                    TrailingText(
                        id = BackHomeItemId,
                        textRes = R.string.wv_btn_back_home,
                        iconRes = R.string.wv_text_back_home
                    )
                )
            }
            titleRes = null

        } else {
            // Branch order matters when route types overlap: the first matching type wins, and
            // else covers the rest.
            when (currentRoute) {
                is DetailedRoute -> {
                    titleRes = R.string.shelf_detail_title
                    startItems = StartItemFactory.create(DefaultStartItemId)
                }

                is SimpleRoute -> {
                    titleRes = R.string.main_title
                    startItems = StartItemFactory.create(MainItemId)

                    //　前後ナビゲーション
                    if(!state.isAfterReading)
                    {
                        // The previous-volume link and its separator depend on hasNextVolume. The
                        // next-volume link is always added.
                        if (state.hasNextVolume) {
                            // 前巻リンクと区切り
                            trailingItems.add(
                                TrailingText(
                                    id = PrevVolumeItemId,
                                    textRes = R.string.wv_btn_prev_vol,
                                    iconRes = R.string.wv_text_prev_vol
                                )
                            )
                            trailingItems.add(TrailingSeparator())
                        }

                        // 次巻リンク
                        trailingItems.add(
                            TrailingText(
                                id = NextVolumeItemId,
                                textRes = R.string.wv_btn_next_vol,
                                iconRes = R.string.wv_text_next_vol
                            )
                        )
                    }else{
                        // After reading, a single next-volume item with its own id replaces the
                        // prev/next pair.
                        trailingItems.add(
                            TrailingText(
                                id = AfterReadingNextVolumeItemId,
                                textRes = R.string.wv_btn_next_vol,
                                iconRes = R.string.wv_text_next_vol
                            )
                        )
                    }
                }

                is StoreRoute -> {
                    startItems = StartItemFactory.create(StoreItemId)
                    titleRes = R.string.web_title
                }

                is WebRoute -> {
                    startItems = StartItemFactory.create(DefaultStartItemId)
                    titleRes = R.string.web_title
                }

                is ShortRouteVariant -> {
                    // ShortRouteVariant and ShortRoute keep the default titleRes set at the top.
                    startItems = StartItemFactory.create(StoreItemId)
                }

                is ShortRoute -> {
                    startItems = StartItemFactory.create(DefaultStartItemId)
                }
                else -> {
                    // その他のルート：直前のタイトル、なければアプリ名を表示
                    titleRes = if (state.previousTitleResId != null) {
                        state.previousTitleResId
                    } else {
                        R.string.app_name
                    }
                    startItems = StartItemFactory.create(DefaultStartItemId)
                }
            }
        }

        // 末尾項目をまとめて最終リストを生成
        val finalEndItems = trailingItems + extraItems

        val menuList = finalEndItems.map { item ->
            AppBarItem(
                item = item,
                isVisible = !(item.id == SyncItemId && state.isSyncing),
                pageSource = PageSource
            )
        }

        return AppBarResult(
            true,
            AppBarConfig(
                titleRes = titleRes,
                visibleEndItemIds = startItems,
                endItems = menuList
            )
        )
    }
}
