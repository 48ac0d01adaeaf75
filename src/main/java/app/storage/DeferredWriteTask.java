/*
 * Packages one of two deferred jobs as a Runnable: removing the content and cache-image files of a
 * list of books, or persisting a Crashlytics session event. Each constructor fixes kind and stores
 * its arguments in the same four untyped fields. run() casts those fields back according to kind,
 * so a field's type only makes sense together with kind.
 */
package app.storage;

import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import app.prefs.ShelfState;
import jp.telbevo.reader.control.helper.BookFileHelper;

/**
 * Runnable with two modes chosen by kind: 0 removes book files, 1 hands a Crashlytics event of a
 * session to the report persistence. The field types differ by mode.
 */
public final class DeferredWriteTask implements Runnable {
    public final boolean flag;
    public final Object owner;
    public final Object payload;
    public final Object metadata;
    /**
     * 0 selects book-file removal, and every other value falls through to event persistence in
     * run().
     */
    public final int kind;

    /**
     * Book-removal mode: the ids are handled in list order, and the same readState map is passed
     * unchanged to clearContentFile for every id.
     */
    public DeferredWriteTask(BookDatabase database, boolean hadUnread, ArrayList<String> bookIds, LinkedHashMap readState) {
        this.kind = 0;
        this.owner = database;
        this.flag = hadUnread;
        this.payload = bookIds;
        this.metadata = readState;
    }

    public DeferredWriteTask(CrashlyticsReportPersistence persistence, CrashlyticsReport.Session.Event event, String sessionId, boolean enqueue) {
        this.kind = 1;
        this.owner = persistence;
        this.payload = event;
        this.metadata = sessionId;
        this.flag = enqueue;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                BookDatabase owner = (BookDatabase) this.owner;
                ArrayList<String> arrayList = (ArrayList) this.payload;
                LinkedHashMap bookPathsMap = (LinkedHashMap) this.metadata;
                boolean hadUnread  = this.flag;
                // The ShelfState flag is raised before the loop and lowered after it only when
                // hadUnread is true; an empty id list still raises and lowers it.
                if (hadUnread) {
                    ShelfState.setRemoveContentsAsync(true);
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    String bookId = (String) it.next();
                    // Each id gets two steps in this order: clearContentFile with the shared map,
                    // then deleteCacheImageFilesFile against the owner's database with true.
                    BookFileHelper.getInstance(owner.context).clearContentFile(bookId, bookPathsMap);
                    BookFileHelper helper = BookFileHelper.getInstance(owner.context);
                    SQLiteDatabase database = owner.database;
                    helper.getClass();
                    BookFileHelper.deleteCacheImageFilesFile(database, bookId, true);
                }
                if (hadUnread) {
                    ShelfState.setRemoveContentsAsync(false);
                    return;
                }
                return;
            // Any kind other than 0 forwards the event, session id and enqueue flag to
            // persistEvent exactly as stored.
            default:
                ((CrashlyticsReportPersistence) this.owner).persistEvent((CrashlyticsReport.Session.Event) this.payload, (String) this.metadata, this.flag);
        }
    }
}
