/*
 * Both reads suspend, so the list and each licence text are loaded from a coroutine.
 */
package repository

import licenses.LabeledItem

/** The licence list and each licence's text, as the licence screen reads them. */
interface LicenseRepositoryContract {
    suspend fun getLicenseList(): List<LabeledItem>

    suspend fun loadLicenseText(item: LabeledItem): String
}
