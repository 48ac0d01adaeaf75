package app.util2

import androidx.fragment.app.N_2
import androidx.lifecycle.l0_2
import androidx.preference.Preference
import app.model.AppContext
import app.prefs.ViewerSettings
import app.storage.PreferenceKey
import app.storage.PreferenceManager2
import bounded.BoundedBuffer
import buffers.Buffer
import buffers.Source
import app.util.functional.ValueConsumer
import containers.ContainerFactory
import events.EventSink
import factories.ListFactory
import jp.telbevo.reader.model.BookReaderModel
import jp.telbevo.reader.model.HistoryShelfModel
import listeners.ScrollListener
import app.util.functional.ValuePredicate
import objects.ObjectKey
import objects.ObjectStore
import pairs.IntPair
import sources.SourceFactory
import timing.TimeSource
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.LinkedList
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.math.max
import kotlin.math.min

/**
 * The kind value chooses what createContainer and toString produce; the no-argument constructor
 * uses 22.
 */
class AppHelper(val kind: Int) : ScrollListener, TimeSource, ContainerFactory, EventSink, ListFactory, Preference.OnPreferenceChangeListener, ValueConsumer, ValuePredicate, ObjectStore {

    constructor() : this(22)

    override fun onScrollProgress(totalProgress: Int, newProgress: Int , start: Int, end: Int) {}
    override fun onScrollLimit(top: Int, bottom: Int, flag: Int, directionDown: Boolean) {}

    companion object {
        @JvmField
        var instance: AppHelper? = null

        @JvmStatic
        fun getInstance(): AppHelper {
            // This check is not synchronized, so concurrent first calls can each create a helper
            // and reset history.
            if (instance == null) {
                val helper = AppHelper(12)
                // History is created only here, so addToHistory before getInstance fails on the
                // uninitialized lateinit.
                history = LinkedList<BookReaderModel>()
                instance = helper
            }
            return instance!!
        }

        @JvmStatic
        fun pairCombinations(helper: AppHelper, a: List<Int>, b: List<Int>) {
            val c = mutableListOf<IntPair>()
            a.forEach { p1 ->
                c.addAll(b.map { p2 ->
                    IntPair(p1, p2)
                }
                )
            }
            // The built list is discarded and the function returns Unit; for a of size 2 and b of
            // size 3 it builds six pairs.
            c.toList()
        }

        lateinit var history: LinkedList<BookReaderModel>

        @JvmStatic
        fun addToHistory(book: BookReaderModel) {
            var same = false
            // When history is empty, top is 0 and the book is always added.
            val top = if (history.isEmpty()) 0 else {
                val t = history[history.size - 1]
                // Only two consecutive shelf entries with the same shelfId count as duplicates;
                // other models are always appended.
                if (t is HistoryShelfModel && book is HistoryShelfModel) {
                    same = t.shelfId == book.shelfId
                }
                history.size
            }
            if (!same) {
                // Keeps at most five entries by dropping the oldest before adding the sixth.
                if (top >= 5) history.removeAt(0)
                history.add(book)
            }
        }

        @JvmStatic
        fun createSource(source: String, normalize: Boolean): Source {
            val buffer = Buffer()
            buffer.writeUtf8(source)
            return SourceFactory.fromBuffer(buffer, normalize)
        }

        @JvmStatic
        fun createSourceFromFile(file: File): Source {
            // The path text itself becomes the source content, not the file's bytes.
            return createSource(file.toString(), false)
        }

        @JvmStatic
        fun createBuffer(threshold: Int): BoundedBuffer {
            // Clamps to between 4096 and 1 MiB, so a threshold of 100 gives 4096 and 2,000,000
            // gives 1048576.
            val bufferSize = min(1024 * 1024, max(4096, threshold))
            return BoundedBuffer(Buffer(), bufferSize)
        }
    }
    override fun handle(value: N_2) {}
    override fun accept(item: Any?) {}
    override fun onChanged(objectKey: ObjectKey, log: Boolean) {}
    override fun onPreferenceChange(pref: Preference?, newValue: Any?): Boolean {
        // A non-Boolean newValue makes this cast throw ClassCastException.
        if (newValue as Boolean) {
            val key = AppContext.context.getString(2131821239)
            ViewerSettings.setSetting(PreferenceManager2.getInstance(), key, true, PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE)
        } else {
            val key = AppContext.context.getString(2131821239)
            ViewerSettings.setSetting(PreferenceManager2.getInstance(), key, false, PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE)
        }
        // Returning true lets the preference store the new value.
        return true
    }

    override fun now(): Long {
        return (System.currentTimeMillis())
    }

    override fun contains(key: ObjectKey): Boolean {
        return (false)
    }

    override fun createList(): Any {
        return (ArrayList<Any>())
    }

    override fun createContainer(): Any {
        // Kind 6 yields an insertion-ordered set, kind 7 a sorted concurrent map, any other kind
        // an insertion-ordered map.
        return when (kind) {
            6 -> LinkedHashSet<Any>()
            7 -> ConcurrentSkipListMap<Any, Any>()
            else -> LinkedHashMap<Any, Any>()
        }
    }

    override fun test(item: Any?): Boolean {
        return (true)
    }

    override fun toString(): String {
        return when (kind) {
            15 -> "CreationExtras.Key@" + hashCode().toString(16) + "<" + l0_2::class.simpleName + ">"
            16 -> "CreationExtras.Key@" + hashCode().toString(16) + "<" + String::class.simpleName + ">"
            25 -> "EmptyConsumer"
            else -> super.toString()
        }
    }
}
