package viewer

import androidx.lifecycle.ViewModel

/** The viewer detail config screen's view model (Koin builds it with no dependencies, SingletonLambda 14; ViewModelSupplier 7 resolves it). */
class LayoutAction : ViewModel()
