package app.display;

import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.telbevo.reader.main.MainApplication;

/**
 * Device and response helpers the app's code shares. Written from its callers: the API client
 * reads the server's JSON answers into HashMap / ArrayList trees whose leaves are strings.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /** The device id the API requests carry: the Android id, as the environment model keeps it. */
    public static String getUdid() {
        return Settings.Secure.getString(MainApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The whole response body as UTF-8 text. */
    public static String readJsonString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The JSON object under {@code name} of the response (the whole response when name is null),
     * as a map; an answer without that object gives an empty map.
     */
    public static HashMap parseJsonMap(String name, InputStream in) throws IOException {
        try {
            JSONObject root = new JSONObject(readJsonString(in));
            JSONObject data = name == null ? root : root.optJSONObject(name);
            return data == null ? new HashMap() : (HashMap) toJava(data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The JSON object under {@code name} of the given text, as {@link #parseJsonMap} reads it. */
    public static HashMap parseJsonText(String json, String name) throws IOException {
        return parseJsonMap(name, new java.io.ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /** A cloud (shelf, bookmark, marker/memo) sync answer, read like any other API answer. */
    public static HashMap parseCloudJson(InputStream in, boolean markerMemo) throws IOException {
        return parseJsonMap("data", in);
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, toJava(o.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(toJava(a.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
