/*
 * Keeps an in-memory copy of the home item list, and reads and writes its JSON form under the
 * home_customize key of the home shelf preference.
 */
package jp.telbevo.reader.data.repository

import repository.HomeCustomizeRepositoryContract
import jp.telbevo.reader.model.EditHomeItem
import app.storage.PreferenceManager2
import app.storage.PreferenceKey
import org.koin.core.annotation.Single
import app.prefs.ShelfStorage
import app.helper.PreferenceEditor

@Single(binds = [HomeCustomizeRepositoryContract::class])
class DefaultHomeCustomizeRepository : HomeCustomizeRepositoryContract {

    /**
     * Null means nothing is cached; setCachedItems stores the list reference as given, and
     * clearCache returns it to null.
     */
    private var cachedItems: List<EditHomeItem>? = null

    override fun getCachedItems(): List<EditHomeItem>? = cachedItems

    override fun setCachedItems(items: List<EditHomeItem>) {
        cachedItems = items
    }

    override fun clearCache() {
        cachedItems = null
    }

    override fun getRawJson(): String {
        ShelfStorage.getInstance()
        return PreferenceManager2.getInstance()
            .getString("home_customize", "", PreferenceKey.HOME_SHELF_PREFERNCE)
    }

    override fun saveJson(json: String) {
        // Writes to the same key and preference that getRawJson reads, so a save is visible to the
        // next raw read.
        ShelfStorage.getInstance()
        val bl = PreferenceManager2.getInstance()
        PreferenceEditor.saveString(bl, "home_customize", json,
            PreferenceKey.HOME_SHELF_PREFERNCE, PreferenceKey.HOME_SHELF_PREFERNCE)
    }
}
