package jp.telbevo.reader.data.repository

import domain.BookRepositoryContract
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.storage.BookDatabase
import org.koin.core.annotation.Single

@Single(binds = [BookRepositoryContract::class])
class DefaultBookRepository(
    private val shelfManager: BookDatabase
) : BookRepositoryContract {

    /**
     * The DAO call runs on the IO dispatcher so callers can invoke it from the main thread.
     */
    override suspend fun getDownloadableBooks(storeUserId: String, wsUserId: Int): Any =
        withContext(Dispatchers.IO) {
            shelfManager.getDownloadableBooks(storeUserId, wsUserId)
        }
}
