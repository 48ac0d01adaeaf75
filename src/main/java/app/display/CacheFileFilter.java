/*
 * A FileFilter for listFiles that accepts only regular files, so sub-directories and everything in
 * them are skipped.
 */
package app.display;

import java.io.File;
import java.io.FileFilter;

/**
 * The entries of a thumbnail cache directory that are files (sub-directories are left alone).
 */
public final class CacheFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isFile();
    }
}
