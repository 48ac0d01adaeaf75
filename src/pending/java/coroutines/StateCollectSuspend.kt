/*
 * Returns X_2.n applied to the owner's view-model data flow.
 */
package coroutines

import P8.X_2

suspend fun collectState(owner: StateOwner): Any? {
    val stateFlow = owner.viewModel.getData()
    return X_2.n(stateFlow)
}
