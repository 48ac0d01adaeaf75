/*
 * Keeps a capped, process-wide list of recently opened books. The same class also serves as a
 * preference-change listener, a value consumer and a predicate, and kind only changes its toString
 * label. getInstance creates the shared instance with kind 12 and also creates the history list.
 * It must therefore run before addToHistory, or reading the lateinit history throws.
 */
package app.util2

import androidx.preference.Preference
import app.helper.PreferenceEditor
import app.storage.PreferenceKey
import app.storage.PreferenceManager2
import app.util.functional.ValueConsumer
import jp.telbevo.reader.main.MainApplication
import jp.telbevo.reader.model.BookReaderModel
import jp.telbevo.reader.model.HistoryShelfModel
import app.util.functional.ValuePredicate
import java.util.LinkedList

/**
 * The app's reading history, the viewer preference switch and the empty consumer (kind 25); the
 * no-argument constructor uses 22. The library objects R8 had merged into this class (scroll,
 * clock, container and JSON-source factories) stay in their libraries.
 */
class AppHelper(val kind: Int) : Preference.OnPreferenceChangeListener, ValueConsumer, ValuePredicate {

    constructor() : this(22)

    companion object {
        @JvmField
        var instance: AppHelper? = null

        @JvmStatic
        fun getInstance(): AppHelper {
            if (instance == null) {
                val helper = AppHelper(12)
                history = LinkedList<BookReaderModel>()
                instance = helper
            }
            return instance!!
        }

        // Oldest entry at index 0, newest at the end, with at most five entries.
        lateinit var history: LinkedList<BookReaderModel>

        @JvmStatic
        fun addToHistory(book: BookReaderModel) {
            // Only a repeat of the last entry's shelfId is skipped, and only when both are
            // HistoryShelfModel. For example, with a last entry on shelf 3, another shelf-3 book
            // is skipped, but a shelf-4 book is appended.
            var same = false
            val top = if (history.isEmpty()) 0 else {
                val t = history[history.size - 1]
                if (t is HistoryShelfModel && book is HistoryShelfModel) {
                    same = t.shelfId == book.shelfId
                }
                history.size
            }
            if (!same) {
                // With five entries, top is 5, so the oldest is removed before the append and the
                // size stays at 5.
                if (top >= 5) history.removeAt(0)
                history.add(book)
            }
        }
    }
    override fun accept(item: Any?) {}
    override fun onPreferenceChange(pref: Preference, newValue: Any?): Boolean {
        // The cast throws for null or a non-Boolean value. The two branches differ only in the
        // stored flag, so the new value is written under the key read from resources.
        if (newValue as Boolean) {
            val key = MainApplication.context.getString(2131821239)
            PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), key, true, PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE)
        } else {
            val key = MainApplication.context.getString(2131821239)
            PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), key, false, PreferenceKey.VIEWER_PREFERENCE, PreferenceKey.VIEWER_PREFERENCE)
        }
        // Returning true lets the Preference accept and keep the change.
        return true
    }

    /**
     * Every item passes.
     */
    override fun test(item: Any?): Boolean {
        return (true)
    }

    override fun toString(): String {
        // Instances built with kind 12 or 22 fall back to the default Object string.
        return when (kind) {
            25 -> "EmptyConsumer"
            else -> super.toString()
        }
    }
}
