/*
 * Declares two Koin singletons: the container itself, read from the resolving scope, and one
 * ComposeActivityBinding built by its no-argument constructor.
 */
package jp.telbevo.reader.di

import app.appbar.ComposeActivityBinding
import org.koin.core.Koin
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single
import org.koin.core.scope.Scope

/**
 * The app's annotated Koin module. It hands out what the root-scope definitions inject and no other
 * definition provides: the running Koin container, which the view models take as `koin` to build
 * their per-view-model delegates (EditModeDelegate, TopAppBarState), and the app-wide top app bar
 * state holder that the root TopAppBarStateDelegate and the screens' view models share.
 */
@Module
class AppModule {

    /**
     * The scope passed in belongs to the container resolving this definition, so consumers get
     * that same Koin instance.
     */
    @Single
    fun koin(scope: Scope): Koin = scope.getKoin()

    /**
     * Built on first request and then reused for every later injection in this container.
     */
    @Single
    fun topAppBarStateHolder(): ComposeActivityBinding = ComposeActivityBinding()
}
