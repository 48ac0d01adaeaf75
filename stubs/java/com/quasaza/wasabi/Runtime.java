/*
 * STAND-IN for the Marlin DRM SDK (com.quasaza.wasabi), which can't be had here: a plain
 * stand-in with the members the app calls. It grants no licence: checkLicense, the licence
 * server token and protected streams always refuse. Content without DRM does not come here.
 */
package com.quasaza.wasabi;

import java.util.EnumMap;
import java.util.Map;

public final class Runtime {
    public enum Property { KEY_SPACE, ROOTED_OK, STORAGE_DIRECTORY }

    private static final Map<Property, Object> properties = new EnumMap<>(Property.class);

    public static Object getProperty(Property property) throws ErrorCodeException {
        return properties.get(property);
    }

    public static void setProperty(Property property, Object value) throws ErrorCodeException {
        properties.put(property, value);
    }

    public static void initializeEx(String storageDirectory, String userId) throws ErrorCodeException {
        properties.put(Property.STORAGE_DIRECTORY, storageDirectory);
        properties.put(Property.KEY_SPACE, "STAND-IN-KEYS");
    }

    public static void shutdown() throws ErrorCodeException {
    }

    /** Always refuses: the stand-in holds no licence. */
    public static void checkLicense(String contentId) throws ErrorCodeException {
        throw ErrorCodeException.refused("checkLicense " + contentId);
    }
}
