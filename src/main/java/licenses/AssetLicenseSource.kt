package licenses

/** The text is an asset file; the repository knows its path. */
class AssetLicenseSource : LicenseSource
