package jp.telbevo.reader.di

import org.koin.core.Koin
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single
import org.koin.core.scope.Scope

/**
 * The app's annotated Koin module. Its one provider hands out the running Koin container, which the
 * view models take as `koin` to build their per-view-model delegates (EditModeDelegate,
 * TopAppBarState) with their own viewModelScope.
 */
@Module
class AppModule {

    @Single
    fun koin(scope: Scope): Koin = scope.getKoin()
}
