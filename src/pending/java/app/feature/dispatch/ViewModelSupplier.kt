/*
 * Produces a value on demand by index: each instance holds a target and an index, and invoke casts
 * the target to the type that index expects and returns one value for it. Most indices resolve a
 * screen's view model through ViewModelResolver, passing the activity's view model store, its
 * default creation extras and the scope tied to that activity. The other indices blend two colors,
 * group composition key infos into a multimap, or fetch a data-source holder from the Koin
 * container. The instance caches nothing, so each call asks the resolver or recomputes the value
 * again.
 */
package app.feature.dispatch

import androidx.collection.P_2
import animation.Easings
import colorspace.ColorSpaceRegistry
import graphics.ColorFactory
import graphics.ColorValue
import jp.telbevo.reader.startup.MobilePushInitializer
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity
import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity
import jp.telbevo.reader.ui.features.shelf.AfterReadingComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity
import jp.telbevo.reader.ui.features.shelf.BSShelfDetailConfigComposeActivity
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity
import jp.telbevo.reader.ui.features.store.webpage.WebPageViewComposeActivity
import jp.telbevo.reader.ui.features.viewer.ViewerBookmarkComposeActivity
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity
import koinscope.ActivityScopes
import koinviewmodel.ViewModelResolver
import login.LoginWebViewModel
import material.ColorTransition
import multimap.GroupMultiMap
import app.onboarding.OnboardingViewModel
import app.onboarding.PurchaseAction
import data.actions.ShelfDataSourceHolder
import runtime.CompositeKey
import runtime.PendingGroups
import viewer.LayoutAction
import viewer.ThemeAction
import webpage.WebPageViewModel

/**
 * A target of the wrong type for the chosen index fails at its cast with a ClassCastException.
 */
class ViewModelSupplier(val target: Any?, val index: Int) : () -> Any? {
    override fun invoke(): Any? {
        val result = when (index) {
            0 -> {
                val activity = target as AfterReadingComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                // The activity branches differ only in the activity type and the view model class
                // they request; here an AfterReadingComposeActivity yields a ShadowPoint.
                ViewModelResolver.resolve(ShadowPoint::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            1 -> {
                val activity = target as BSFragmentComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(ActivityViewModel::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            2 -> {
                val activity = target as BSShelfDetailConfigComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(LogoutAction::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            3 -> {
                val colors = (target as ColorTransition).colors
                val start = colors.start
                val end = colors.end
                val easing = Easings.standard
                var fraction = 0.0f
                // The easing curve is sampled only at 0, so every call mixes the two colors with
                // the same weight.
                val eased = easing.transform(0.0f)
                // Both ends are converted into Oklab before their channels are read, so the blend
                // is computed in that space.
                val space = ColorSpaceRegistry.oklab
                val startConverted = ColorValue.convert(start, space)
                val endConverted = ColorValue.convert(end, space)
                val startAlpha = ColorValue.alpha(startConverted)
                val startRed = ColorValue.red(startConverted)
                val startGreen = ColorValue.green(startConverted)
                val startBlue = ColorValue.blue(startConverted)
                val endAlpha = ColorValue.alpha(endConverted)
                val endRed = ColorValue.red(endConverted)
                val endGreen = ColorValue.green(endConverted)
                val endBlue = ColorValue.blue(endConverted)
                // clamp the eased fraction to [0, 1]
                if (!(eased < 0.0f)) {
                    fraction = eased
                }
                if (fraction > 1.0f) {
                    fraction = 1.0f
                }
                // With a fraction of 0.25, the start gets weight 0.75 and the end 0.25, so channel
                // values 0.2 and 0.6 blend to 0.3.
                val inverse = 1 - fraction
                // mix the components, then convert back to the end color's space
                val mixed = ColorValue.convert(
                    ColorFactory.create(
                        endRed * fraction + startRed * inverse,
                        endGreen * fraction + startGreen * inverse,
                        endBlue * fraction + startBlue * inverse,
                        fraction * endAlpha + inverse * startAlpha,
                        space
                    ),
                    ColorValue.colorSpace(end)
                )
                ColorValue(mixed)
            }
            4 -> {
                val activity = target as LoginWebComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(LoginWebViewModel::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            5 -> {
                val activity = target as WebPageViewComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(WebPageViewModel::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            6 -> {
                val activity = target as ViewerBookmarkComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(ThemeAction::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            7 -> {
                val activity = target as ViewerDetailConfigComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(LayoutAction::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            8 -> {
                // groups the key infos by their key, joined with the object key when there is one
                val keyInfos = (target as PendingGroups).keyInfos
                val size = keyInfos.size
                val map = P_2(size)
                val count = keyInfos.size
                for (i in 0 until count) {
                    val info = keyInfos[i]
                    val objectKey = info.objectKey
                    val key = info.key
                    // Infos that share a grouping key all go into the same group through
                    // GroupMultiMap.put.
                    GroupMultiMap.put(map, if (objectKey != null) CompositeKey(key, info.objectKey) else key, info)
                }
                GroupMultiMap(map)
            }
            // The ShelfDataSourceHolder comes from the initializer's Koin container rather than
            // from an activity's view model store.
            9 -> (target as MobilePushInitializer).getKoin().get<ShelfDataSourceHolder>()
            10 -> {
                val activity = target as FirstGuidanceComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(OnboardingViewModel::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
            else -> {
                // Every index other than 0 to 10 lands here and treats the target as a
                // SplashComposeActivity.
                val activity = target as SplashComposeActivity
                val viewModelStore = activity.viewModelStore
                val defaultViewModelCreationExtras = activity.defaultViewModelCreationExtras
                val scope = ActivityScopes.scopeOf(activity)
                ViewModelResolver.resolve(PurchaseAction::class, viewModelStore, defaultViewModelCreationExtras, scope, null)
            }
        }
        return result
    }
}
