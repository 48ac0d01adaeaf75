/*
 * Holds one media item of a push view (a required URL plus optional alt text, style and actions)
 * and converts it to and from an Android Parcel and a compact JSON object. writeToParcel and
 * Creator.createFromParcel must read and write the same fields in the same order, because a Parcel
 * is read strictly in sequence.
 */
package com.salesforce.marketingcloud.pushmodels.data

import android.os.Parcel
import android.os.Parcelable
import com.salesforce.marketingcloud.pushmodels.exceptions.MissingFieldException
import org.json.JSONObject

data class Media(
        val url: String,
        val altText: Text? = null,
        override val style: Style? = null,
        override val actions: List<Action>? = emptyList()
) : PushView, Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Layout is url, alt-text flag with its Text, style, then actions flag, count and each action;
     * Creator reads it back in exactly this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(url)
        // A 0/1 int flag marks whether a Text follows, so a null altText is read back as null.
        if (altText == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            altText.writeToParcel(out, flags)
        }
        out.writeParcelable(style, flags)
        // Null actions write only flag 0, while an empty list writes 1 then count 0, so null and
        // empty stay distinct after a round trip.
        if (actions == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(actions.size)
            for (i in actions) {
                out.writeParcelable(i, flags)
            }
        }
    }

    override fun toString(): String {
        return "Media(url=$url, altText=$altText, style=$style, action=$actions)"
    }

    class Creator : Parcelable.Creator<Media> {
        /**
         * Each readInt here takes the presence flag written by writeToParcel before reading the
         * value it guards.
         */
        override fun createFromParcel(parcel: Parcel): Media {
            return Media(
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) Text.CREATOR.createFromParcel(parcel) else null,
                    parcel.readParcelable<Style>(Media::class.java.classLoader),
                    if (parcel.readInt() != 0) {
                        // Actions are stored as a count followed by each parcelable entry
                        val count = parcel.readInt()
                        val list = ArrayList<Action?>(count)
                        for (index in 0 until count) {
                            list.add(parcel.readParcelable(Media::class.java.classLoader))
                        }
                        @Suppress("UNCHECKED_CAST")
                        list as List<Action>
                    } else null
            )
        }

        override fun newArray(size: Int): Array<Media?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Media> = Creator()

        @Throws(MissingFieldException::class)
        fun parseJson(jsonObject: JSONObject): Media {
            // optString returns an empty string for a missing key, so a missing or empty "ul" both
            // throw MissingFieldException.
            val media = Media(
                    jsonObject.optString("ul")?.takeIf { it.isNotEmpty() }
                            ?: throw MissingFieldException("ul"),
                    jsonObject.optJSONObject("at")?.run { Text.parseJson(this) },
                    jsonObject.optJSONObject("s")?.run { Style.Codec.fromJson(this) }
            )

            return media
        }

        fun toJson(media: Media): JSONObject {
            return JSONObject().also {
                it.put("ul", media.url)
                media.altText?.run { it.put("at", Text.toJson(this)) }
                // When style is null, put removes the "s" key rather than storing a null value.
                it.put("s", media.style?.run { Style.Codec.toJson(this) })
            }
        }
    }
}
