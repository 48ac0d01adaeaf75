package shelf

/**
 * [FreeBookListFragment] が処理するべき UI 状態を Flow から収集する
 */
public suspend fun FreeBookListFragment.collectEvents(): Nothing = mViewModel.uiState.collect { refreshCurrentFragment() }
