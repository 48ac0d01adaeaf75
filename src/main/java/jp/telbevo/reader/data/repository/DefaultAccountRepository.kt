/*
 * Binds the account contract to AccountLocalDataSource, passing every member straight through with
 * no caching. As a result, userId and isCorrectAccount read current state on each call, and every
 * collector of isCorrectAccountFlow gets the data source's single flow instance.
 */
package jp.telbevo.reader.data.repository

import repository.AccountRepositoryContract
import jp.telbevo.reader.data.local.AccountLocalDataSource
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single

@Single(binds = [AccountRepositoryContract::class])
class DefaultAccountRepository(
    private val localDataSource: AccountLocalDataSource
) : AccountRepositoryContract {

    override val userId: String
        get() = localDataSource.userId

    override val isCorrectAccountFlow: Flow<Boolean>
        get() = localDataSource.observeIsCorrectAccount

    override fun isCorrectAccount(): Boolean = localDataSource.isCorrectAccount()

    override fun isNewUser(): Boolean = localDataSource.isNewUser()
}
