/*
 * Memoises full BookTitleModel lookups in an LRU cache keyed by contents id, falling back to
 * BookDatabase on a miss. The cache holds at most 100 entries, because LruCache counts each entry
 * as 1 unless sizeOf is overridden. Every method is synchronized on the instance, so a database
 * query in getBookTitleModel holds the lock while concurrent callers wait.
 */
package jp.telbevo.reader.model;

import app.storage.BookDatabase;

import androidx.collection.LruCache;

import app.error.DatabaseException;

import app.display.Logger2;

public class BookTitleModelSmallCache {
    private int BOOKTITLEMODEL_CACHE_SIZE = 100;
    private LruCache mBookTitleModelCache = new LruCache(BOOKTITLEMODEL_CACHE_SIZE);

    private synchronized BookTitleModel readBookTitleModelCache(BookTitleModelSmall bookTitleModelSmall) {
        BookTitleModel bookTitleModel = null;
        if (bookTitleModelSmall == null || bookTitleModelSmall.getContentsID() == null || bookTitleModelSmall
            .getContentsID().length() <= 0) {
        } else {
            bookTitleModel = (BookTitleModel)mBookTitleModelCache.get(bookTitleModelSmall.getContentsID());
        }
        return bookTitleModel;
    }

    private synchronized void saveBookTitleModelCache(BookTitleModel bookTitleModel) {
        if (bookTitleModel == null || bookTitleModel.getContentsID() == null || bookTitleModel.getContentsID()
            .length() <= 0) {
        } else {
            mBookTitleModelCache.put(bookTitleModel.getContentsID(), bookTitleModel);
        }
    }

    public synchronized void clearBookTitleModelCache() {
        mBookTitleModelCache.evictAll();
    }

    /**
     * On a miss, queries by title id, volume number, expirationType and isGroupContents(true),
     * then stores the result under the returned model's own contents id. A null result, or one
     * with an empty contents id, is returned but not cached. On DatabaseException it logs the
     * error and returns an uncached new BookTitleModel, so the next call queries again.
     */
    public synchronized BookTitleModel getBookTitleModel(BookTitleModelSmall bookTitleModelSmall, int expirationType) {
        BookTitleModel bookTitleModel = readBookTitleModelCache(bookTitleModelSmall);
        if (bookTitleModel != null) {
            return bookTitleModel;
        }

        try {
            BookTitleModel bookTitleModel2 = BookDatabase.getInstance().queryBookTitle(bookTitleModelSmall.getTitleID(), bookTitleModelSmall.getVolNo(), expirationType, bookTitleModelSmall.isGroupContents(true));
            saveBookTitleModelCache(bookTitleModel2);
            return bookTitleModel2;
        } catch (DatabaseException databaseException) {
            Logger2.log(databaseException);
            return new BookTitleModel();
        }
    }

    public synchronized BookTitleModel getBookTitleModelFromCache(BookTitleModelSmall bookTitleModelSmall) {
        return readBookTitleModelCache(bookTitleModelSmall);
    }
}
