/*
 * Supplies HttpServer with its shared password and, for each request URI, the resource's content
 * type, length and byte stream.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.httpserver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * HTTPサーバーにリソースを提供するクラスです。
 */
public interface ResourceProvider {

    public abstract String getPassword();

    public abstract String getContentType(String fileName);

    public abstract long getContentLength(String fileName);

    /**
     * A null return makes HttpServer answer 404.
     */
    public abstract InputStream getInputStream(String fileName) throws FileNotFoundException;

    public abstract byte[] get(String fileName) throws IOException;

}
