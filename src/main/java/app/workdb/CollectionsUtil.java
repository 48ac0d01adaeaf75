/*
 * Static helpers: one flattens a map into a urlencoded form body, and the other builds the back
 * item's options for a top app bar.
 */
package app.workdb;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Collection helpers the app's code shares. Written from its callers: the API client sends its
 * form parameters as one urlencoded body.
 */
public final class CollectionsUtil {

    private CollectionsUtil() {
    }

    /** "k1=v1&k2=v2", keys and values UTF-8 urlencoded; a null value is sent empty. */
    public static String toQueryString(Map<?, ?> params) {
        // Pairs follow the map's iteration order; e.g. an ordered map a="x y", b=null gives
        // "a=x+y&b=", since URLEncoder turns spaces into plus signs.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null key becomes "null".
            sb.append(URLEncoder.encode(String.valueOf(e.getKey()), StandardCharsets.UTF_8)).append('=')
                    .append(e.getValue() == null ? "" : URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    /**
     * The leading item of a top app bar: a tap on it goes back (the bars' navigation click), so it
     * shows the back icon the code names for its back item (BuildWebPageAppBarUseCase).
     */
    public static app.trailing.ItemOptions itemOptionsOf(app.trailing.ItemId id) {
        // The id is only passed through; every item gets the back label and the gray back icon.
        return new app.trailing.ItemOptions(id, jp.telbevo.reader.R.string.back,
                new app.trailing.DrawableIconSource(jp.telbevo.reader.R.drawable.appbar_ic_back_gray));
    }
}
