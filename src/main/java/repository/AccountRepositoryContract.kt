/*
 * Offers the correct-account check both as a one-shot call and as a flow to observe.
 */
package repository

import kotlinx.coroutines.flow.Flow

/** The signed-in account as the screens read it. */
interface AccountRepositoryContract {
    val userId: String
    val isCorrectAccountFlow: Flow<Boolean>

    fun isCorrectAccount(): Boolean

    fun isNewUser(): Boolean
}
