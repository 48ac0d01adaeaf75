/*
 * Models a push text element with an optional style and actions, and converts it to and from JSON
 * and an Android Parcel. The JSON form carries only the text under "tx" and the style under "s",
 * so parsing leaves actions at their default empty list. The parcel form writes the text, then a
 * one-or-zero marker before the style, then a marker, a count and the entries for actions. The
 * Creator must read these back in exactly that order.
 */
package com.salesforce.marketingcloud.push.data

import android.os.Parcel
import android.os.Parcelable
import com.salesforce.marketingcloud.internal.nullIfEmpty
import com.salesforce.marketingcloud.push.MissingFieldException
import org.json.JSONException
import org.json.JSONObject

data class Text(
    val text: String,
    override val style: Style.StyleImpl? = null,
    override val actions: List<Action>? = emptyList()
) : View, Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Text> = Creator()

        @Throws(MissingFieldException::class)
        fun parseJson(json: JSONObject): Text {
            // An empty "tx" counts as absent, so {"tx":""} throws MissingFieldException instead of
            // producing an empty text.
            return Text(
                nullIfEmpty(json.optString("tx")) ?: throw MissingFieldException("tx"),
                json.optJSONObject("s")?.let { Style.fromJson(it) }
            )
        }

        @Throws(JSONException::class)
        fun toJson(text: Text): JSONObject {
            return JSONObject().apply {
                put("tx", text.text)
                // Putting null removes the "s" key, so a Text without a style serializes with "tx"
                // only.
                put("s", if (text.style != null) Style.toJson(text.style) else null)
            }
        }
    }

    class Creator : Parcelable.Creator<Text> {
        override fun createFromParcel(parcel: Parcel): Text {
            // The !! throws on a null string; writeToParcel writes the non-null text first.
            val text = parcel.readString()!!
            val style = if (parcel.readInt() != 0) {
                Style.StyleImpl.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            // A zero marker means the action list was written as null
            val action: List<Action>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                // Example: two actions were written as 1, 2 and then two parcelables, so this
                // reads 2 and adds both back.
                ArrayList<Action>(size).apply {
                    repeat(size) {
                        add(parcel.readParcelable<Action>(Text::class.java.classLoader)!!)
                    }
                }
            } else {
                null
            }

            return Text(
                text,
                style,
                action
            )
        }

        override fun newArray(size: Int): Array<Text?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "Text(text=$text, style=$style, action=$actions)"
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(text)
        if (style != null) {
            out.writeInt(1)
            style.writeToParcel(out, flags)
        } else {
            out.writeInt(0)
        }
        if (actions != null) {
            out.writeInt(1)
            // The count comes before the entries so the Creator knows how many parcelables to
            // read.
            out.writeInt(actions.size)
            actions.forEach { out.writeParcelable(it, flags) }
        } else {
            out.writeInt(0)
        }
    }
}
