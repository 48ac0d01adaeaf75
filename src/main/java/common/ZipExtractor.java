/*
 * Writes every entry of a ZIP file under a target folder, creating folders as needed and refusing
 * any entry whose resolved path leaves it. The first failure stops extraction and leaves the files
 * already written in place.
 */
package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded archive (the font zips) into a folder. Written from its caller
 * (FontDownloaderService): entries keep their relative paths.
 */
public final class ZipExtractor {

    private ZipExtractor() {
    }

    public static void extract(String destDir, String zipFile) throws IOException {
        File root = new File(destDir);
        root.mkdirs();
        // Canonical paths resolve "..", so entry "../x" under /data/f resolves to /data/x and is
        // refused.
        String rootPath = root.getCanonicalPath();
        try (InputStream in = new FileInputStream(zipFile); ZipInputStream zip = new ZipInputStream(in)) {
            byte[] buf = new byte[8192];
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                File out = new File(root, e.getName());
                String outPath = out.getCanonicalPath();
                // The added separator keeps a sibling such as /data/f2 from passing as inside
                // /data/f.
                if (!outPath.equals(rootPath) && !outPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Archive entry lies outside the target folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are made here too, because entries need not come after their folder
                // entries.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
