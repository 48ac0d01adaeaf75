/*
 * Copies each value of the owner's data flow into owner.state.
 */
package coroutines

suspend fun subscribeState(owner: StateOwner) {
    val flow = owner.viewModel.getData()
    val stateRef = owner.state
    val collector = StateSetCollector(stateRef)
    flow.collect(collector)
}
