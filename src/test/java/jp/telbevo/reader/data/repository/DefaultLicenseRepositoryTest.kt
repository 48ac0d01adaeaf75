/*
 * Reads the license list through DefaultLicenseRepository over the local data source of the
 * Robolectric application. It checks the list's order, that no label repeats, and what loading an
 * entry without a text returns.
 */
package jp.telbevo.reader.data.repository

import org.robolectric.RuntimeEnvironment
import jp.telbevo.reader.data.local.LicenseLocalDataSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultLicenseRepositoryTest {

    private val repository = DefaultLicenseRepository(LicenseLocalDataSource(RuntimeEnvironment.getApplication()))

    @Test
    fun listIsSortedIgnoringCaseWithOneExpressPlayEntry() = runBlocking {
        val labels = repository.getLicenseList().map { it.label }
        // Sorting a copy case-insensitively and comparing it with the list proves the repository
        // already returns that order.
        assertEquals(labels.sortedWith(String.CASE_INSENSITIVE_ORDER), labels)
        // Labels are lowercased before going into the set, so two that differ only in case count
        // as one and make the sizes differ.
        assertEquals(labels.size, labels.map { it.lowercase() }.toSet().size)
        assertEquals(1, labels.count { it == "ExpressPlay SDK" })
    }

    @Test
    fun aLicenceWithoutTextShowsTheNotFoundMessage() = runBlocking {
        // The ExpressPlay text is an asset that this build does not ship.
        val expressPlay = repository.getLicenseList().single { it.id == "ExpressPlay" }
        // The repository answers a missing text with this fixed message instead of throwing.
        assertEquals("License text not found.", repository.loadLicenseText(expressPlay))
    }
}
