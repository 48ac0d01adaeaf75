/*
 * Holds a required text string with an optional style and action list, and converts it to and from
 * Parcel and JSON forms. writeToParcel and CREATOR must keep the same field order: the text, a
 * style flag and the style, then an actions flag, a count and each action. The JSON form carries
 * only the text and the style, so actions parsed from JSON fall back to the empty default.
 */
package com.salesforce.marketingcloud.pushmodels.data

import android.os.Parcel
import android.os.Parcelable
import com.salesforce.marketingcloud.pushmodels.exceptions.MissingFieldException
import com.salesforce.marketingcloud.pushmodels.util.nullIfEmpty
import org.json.JSONException
import org.json.JSONObject

data class Text(val text: String, override val style: Style.StyleImpl? = null, override val actions: List<Action>? = emptyList())
    : Parcelable, PushView {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeString(text)

            // A leading 1/0 marks whether the optional value follows.
            style?.let {
                writeInt(1)
                it.writeToParcel(this, flags)
            } ?: writeInt(0)

            // A null list writes only 0 and reads back as null, while an empty list writes 1 then
            // size 0 and reads back as an empty list.
            actions?.let {
                writeInt(1)
                writeInt(it.size)

                it.forEach {
                    writeParcelable(it, flags)
                }
            } ?: writeInt(0)
        }
    }

    override fun toString(): String {
        return "Text(text=$text, style=$style, action=$actions)"
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<Text> {
            override fun createFromParcel(parcel: Parcel): Text {
                val text = parcel.readString()!!
                // The style is read with StyleImpl.CREATOR directly because it was written by its
                // own writeToParcel, with no class name in front.
                val style = if (parcel.readInt() == 0) null else Style.StyleImpl.CREATOR.createFromParcel(parcel)
                var actions: ArrayList<Action?>? = null
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    actions = ArrayList(size)
                    for (i in 0 until size) {
                        // readParcelable may return null, so the list holds Action? until the
                        // unchecked cast below.
                        actions.add(parcel.readParcelable(Text::class.java.classLoader))
                    }
                }
                @Suppress("UNCHECKED_CAST")
                return Text(text = text,
                        style = style,
                        actions = actions as List<Action>?)
            }

            override fun newArray(size: Int): Array<Text?> {
                return arrayOfNulls(size)
            }
        }

        @Throws(MissingFieldException::class)
        fun parseJson(json: JSONObject): Text {
            return Text(
                    json.optString("tx")?.nullIfEmpty()
                            ?: throw MissingFieldException("tx"),
                    json.optJSONObject("s")?.let { Style.fromJson(it) }
            )
        }

        @Throws(JSONException::class)
        fun toJson(text: Text): JSONObject {
            return JSONObject().apply {
                put("tx", text.text)
                // With org.json, putting a null value leaves no "s" key in the object.
                put("s", text.style?.let { Style.toJson(it) })
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
