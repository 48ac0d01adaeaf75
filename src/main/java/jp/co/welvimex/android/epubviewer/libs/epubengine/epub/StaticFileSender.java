/*
 * Static request-path-to-File lookup that returns null for any path.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

import java.io.File;

public class StaticFileSender {
    public static File getFile(String requestPath) {
        return null;
    }
}
