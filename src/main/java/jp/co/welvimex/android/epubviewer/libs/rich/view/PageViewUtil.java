/*
 * Builds the HTML for lightboxes and popups. It reads a content stream and an HTML template from
 * the EPUB's resource provider, then puts the content in place of the template's placeholder. Both
 * public builders resolve a fixed template path against the base URL and share getHtml.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.rich.epub.IRichEpubFile;
import jp.co.welvimex.android.epubviewer.libs.util.FileUtil;

public class PageViewUtil {

    private static String getHtml(IRichEpubFile file, String baseUrl, InputStream content, String url) throws IOException {
        String body = readStringStream(content);
        String template = readStringStream(file.getResourceProvider().getInputStream(url));
        // Every occurrence of __BODY__ in the template is replaced, not only the first.
        return template.replace("__BODY__", body);
    }

    public static String getLightboxHtml(IRichEpubFile file, String baseUrl, InputStream content) throws IOException {
        return getHtml(file, baseUrl, content, FileUtil.getAbsoluteUrl(baseUrl, "core/lightbox_template.html"));
    }

    public static String getPopupHtml(IRichEpubFile file, String baseUrl, InputStream content) throws IOException {
        return getHtml(file, baseUrl, content, FileUtil.getAbsoluteUrl(baseUrl, "core/native_template.html"));
    }

    public static String readStringStream(InputStream input) throws IOException {

        ByteArrayOutputStream content = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        int readSize = 0;
        // read returns -1 at the end of the stream, so the loop stops there.
        while ((readSize = input.read(buf)) > 0) {
            content.write(buf, 0, readSize);
        }

        // The bytes are decoded with the platform default charset, and only after the whole stream
        // has been buffered.
        return new String(content.toByteArray());
    }

}
