/*
 * Starts Koin with the application's own module setup and resolves the start-path types. It also
 * checks which of them are shared single instances.
 */
package app.di2

import app.appbar.ComposeActivityBinding
import app.onboarding.OnboardingViewModel
import app.onboarding.PurchaseAction
import app.onboarding2.BeginnerGuideViewModel
import app.push.PushDependencies
import jp.telbevo.reader.util.DeviceSizeChecker
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Koin started as the application starts it resolves what the splash and onboarding screens look up. */
@RunWith(RobolectricTestRunner::class)
class AppKoinInitializerTest {

    @Test
    fun startPathResolves() {
        val app = RuntimeEnvironment.getApplication()
        // startKoin refuses a second start, so any Koin still running is stopped first.
        stopKoin()
        val koin = startKoin { AppKoinInitializer(app, 1).invoke(this) }.koin

        val push = koin.get<PushDependencies>()
        // Two lookups give the same initializeRep, so every PushDependencies shares one push
        // repository.
        assertSame(push.initializeRep, koin.get<PushDependencies>().initializeRep)
        assertNotNull(koin.get<OnboardingViewModel>())
        assertNotNull(koin.get<PurchaseAction>())
        assertNotNull(koin.get<DeviceSizeChecker>())
        // The top bar view models are built in the root scope with the app-wide state holder.
        assertNotNull(koin.get<BeginnerGuideViewModel>())
        // ComposeActivityBinding resolves to one instance every time, so everything given it
        // shares the same bar state.
        assertSame(koin.get<ComposeActivityBinding>(), koin.get<ComposeActivityBinding>())
    }
}
