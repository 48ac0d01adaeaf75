/*
 * Enumerates zip entries from an iterator, calling ZipFile.checkOpen before each step so the
 * owning ZipFile is checked on every call.
 */
package app.zip;

import java.util.Enumeration;
import java.util.Iterator;

public final class EntryEnumeration implements Enumeration {
    public final ZipFile zipFile;
    public final Iterator entries;

    public EntryEnumeration(ZipFile zipFile, Iterator it) {
        this.zipFile = zipFile;
        this.entries = it;
    }

    @Override
    public final boolean hasMoreElements() {
        ZipFile.checkOpen(this.zipFile);
        return this.entries.hasNext();
    }

    @Override
    public final Object nextElement() {
        ZipFile.checkOpen(this.zipFile);
        // Elements are cast to ZipEntry, so the iterator must yield only ZipEntry objects.
        return (ZipEntry) this.entries.next();
    }
}
