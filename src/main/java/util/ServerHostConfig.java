/*
 * An eager singleton that exposes the download host read from the app's resource bundle.
 */
package util;

import java.util.ResourceBundle;

/**
 * The host book files are downloaded from. Written from its caller (ContentsDownloaderService):
 * the host comes from the setting {@code downloadHost} (resources.properties).
 */
public final class ServerHostConfig {
    private static final ServerHostConfig sInstance = new ServerHostConfig();

    public static ServerHostConfig getInstance() {
        return sInstance;
    }

    public String getHost() {
        // Read on every call; a missing key makes getString throw MissingResourceException.
        return ResourceBundle.getBundle("jp.telbevo.reader.resources.resources").getString("downloadHost");
    }
}
