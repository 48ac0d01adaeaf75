/*
 * Holds a single flag for whether contents acquisition is running. start sets it, end clears it,
 * and isAcquiring exposes it read-only, starting at false.
 */
package jp.telbevo.reader.data.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.Single
import repository.ContentsAcquisitionContract

/**
 * Koin keeps one instance, so every injected ContentsAcquisitionContract sees the same flag. Calls
 * don't nest: two starts and one end leave it false.
 */
@Single(binds = [ContentsAcquisitionContract::class])
class DefaultContentsAcquisitionRepository : ContentsAcquisitionContract {

    private val _isAcquiring = MutableStateFlow(false)

    override fun isAcquiring(): StateFlow<Boolean> = _isAcquiring.asStateFlow()

    override fun start() {
        _isAcquiring.value = true
    }

    override fun end() {
        _isAcquiring.value = false
    }
}
