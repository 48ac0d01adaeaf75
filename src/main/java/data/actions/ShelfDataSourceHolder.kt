/*
 * Carries a single SdkRepository instance, readable through dataSource.
 */
package data.actions

import pushsdk.SdkRepository

class ShelfDataSourceHolder(
    val dataSource: SdkRepository
)
