/*
 * Passes the book id and shop id to the book repository and returns whatever its suspending
 * getDownloadableBooks yields, unchanged.
 */
package jp.telbevo.reader.domain.usecase

import org.koin.core.annotation.Factory
import repository.BookRepositoryContract

/**
 * 特定の書籍グループに対してダウンロード可能な書籍一覧を取得するUseCase。
 */
@Factory
class GetDownloadableBooksForGroupUseCase(
    private val bookRepository: BookRepositoryContract
) {
    suspend operator fun invoke(bookId: String, shopId: Int) =
        bookRepository.getDownloadableBooks(bookId, shopId)
}
