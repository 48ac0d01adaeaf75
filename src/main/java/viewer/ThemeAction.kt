package viewer

import androidx.lifecycle.ViewModel

/** The viewer bookmark screen's view model (Koin builds it with no dependencies, SingletonLambda 13; ViewModelSupplier 6 resolves it). */
class ThemeAction : ViewModel()
