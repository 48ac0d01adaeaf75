package com.salesforce.marketingcloud.sfmcsdk.components.cache

import java.io.File

/**
 * Comparator for sorting files by last modified time (oldest first).
 */
class FileLastModifiedComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int {
        // Orders by lastModified ascending, oldest first; files that are missing report 0 and sort
        // to the front.
        return a.lastModified().compareTo(b.lastModified())
    }
}
