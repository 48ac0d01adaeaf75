/*
 * Checks the page-view inputs once, at construction, and keeps the results in read-only fields.
 * toJson then turns those fields into a JSONObject tagged with the track_view endpoint and a
 * formatted timestamp.
 */
package com.salesforce.marketingcloud.analytics.piwama

import android.text.TextUtils
import com.salesforce.marketingcloud.internal.asDateString
import java.util.Date
import org.json.JSONObject

/**
 * Represents an event to record the page view for the given url, title, item, and search.
 */
class PiTrackPageViewEvent(
    url: String,
    title: String?,
    item: String?,
    search: String?,
    public override val timestamp: Date
) : PiEvent {
    val url: String
    val title: String?
    val item: String?
    val searchTerms: String?

    init {
        // The url is validated with the flag set to true, while the optional fields pass false;
        // the !! throws if validate returns null here.
        this.url = validate(url, "url", true)!!
        // Null optional inputs skip validation and stay null.
        this.title = if (title != null) validate(title, "title", false) else null
        this.item = if (item != null) validate(item, "item", false) else null
        searchTerms = if (search != null) validate(search, "search", false) else null
    }

    public override val analyticType: Int
        get() = 8888

    public override val eventName: String
        get() = ""

    public override val apiEndpoint: String
        get() = "track_view"

    public override fun toJson(): JSONObject {
        val dataJson: JSONObject = JSONObject()

        dataJson.put("api_endpoint", apiEndpoint)
        dataJson.put("timestamp", timestamp.asDateString())
        dataJson.put("url", url)
        // Title, item and search are written only when they are non-null and non-empty, so an
        // empty value leaves its key out. The url is always written, and searchTerms goes out
        // under the key "search".
        if (!TextUtils.isEmpty(title)) {
            dataJson.put("title", title)
        }
        if (!TextUtils.isEmpty(item)) {
            dataJson.put("item", item)
        }
        if (!TextUtils.isEmpty(searchTerms)) {
            dataJson.put("search", searchTerms)
        }
        return dataJson
    }
}
