package repository

import jp.telbevo.reader.model.BookTitleModelSmall

/** The books of the shelf database as the group screen asks for them. */
interface BookRepositoryContract {
    /** The volumes of the title on the shelf that can still be downloaded. */
    suspend fun getDownloadableBooks(storeUserId: String, wsUserId: Int): List<BookTitleModelSmall>
}
