/*
 * Serves the book contract from a BookDatabase held in shelfManager.
 */
package jp.telbevo.reader.data.repository

import repository.BookRepositoryContract
import data.actions.ShelfLoadAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.storage.BookDatabase
import jp.telbevo.reader.model.BookTitleModelSmall
import org.koin.core.annotation.Single

@Single(binds = [BookRepositoryContract::class])
class DefaultBookRepository(
    @JvmField val shelfManager: BookDatabase
) : BookRepositoryContract {

    /**
     * Runs ShelfLoadAction on the IO dispatcher, passing this repository and both user ids, so
     * callers may invoke it from the main thread. The list it produces is returned unchanged.
     */
    override suspend fun getDownloadableBooks(storeUserId: String, wsUserId: Int): List<BookTitleModelSmall> =
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, ShelfLoadAction(this, storeUserId, wsUserId, null) as suspend CoroutineScope.() -> List<BookTitleModelSmall>)
}
