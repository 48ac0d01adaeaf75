/*
 * Models a full-carousel push template with its items, a selected index and an optional style, and
 * moves it across Android Parcels. The template writes an item count, then each item, then the
 * index and the style, and its Creator reads them back in that same order. Each CarouselItem
 * writes its identifier and media, then a 0/1 presence flag before each optional text, then its
 * style, then a flagged, count-prefixed action list. Its Creator mirrors that sequence exactly.
 * CarouselItem can also render itself as a JSON object with short keys.
 */
package com.salesforce.marketingcloud.push.carousel

import android.os.Parcel
import android.os.Parcelable
import com.salesforce.marketingcloud.push.data.Action
import com.salesforce.marketingcloud.push.data.Media
import com.salesforce.marketingcloud.push.data.Style
import com.salesforce.marketingcloud.push.data.Template
import com.salesforce.marketingcloud.push.data.Text
import com.salesforce.marketingcloud.push.data.View
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class CarouselFullTemplate(
    val items: List<CarouselItem>,
    val selectedIndex: Int = DEFAULT_SELECTED_INDEX,
    override val style: Style? = null
) : Template {

    override val type: Template.Type = Template.Type.CarouselFull

    /**
     * The template itself has no identifier; each CarouselItem carries its own.
     */
    override val identifier: String? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        // The count must come first so that createFromParcel knows how many items to read before
        // it reaches selectedIndex.
        out.writeInt(items.size)
        items.forEach { it.writeToParcel(out, flags) }

        out.writeInt(selectedIndex)
        // Style goes last through writeParcelable, which also records a null style, so the reader
        // needs no separate flag for it.
        out.writeParcelable(style, flags)
    }

    override fun toString(): String {
        return "CarouselFullTemplate(items=$items, selectedIndex=$selectedIndex)"
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<CarouselFullTemplate> = Creator()
        const val DEFAULT_SELECTED_INDEX = 0
    }

    class Creator : Parcelable.Creator<CarouselFullTemplate> {
        override fun createFromParcel(`in`: Parcel): CarouselFullTemplate {
            val itemCount = `in`.readInt()
            // For example, a stored count of 3 reads exactly three items, then moves on to
            // selectedIndex.
            val items = ArrayList<CarouselItem>(itemCount)
            for (i in 0 until itemCount) {
                items.add(CarouselItem.CREATOR.createFromParcel(`in`))
            }

            val selectedIndex = `in`.readInt()

            // This class's loader resolves the concrete Style type that was written by
            // writeParcelable.
            val style: Style? = `in`.readParcelable(CarouselFullTemplate::class.java.classLoader)

            return CarouselFullTemplate(items, selectedIndex, style)
        }

        override fun newArray(size: Int): Array<CarouselFullTemplate?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * By default, actions hold a single OpenApp action. Passing null means no actions at all, and
     * that null survives parceling through its own flag.
     */
    data class CarouselItem(
        val identifier: String,
        val media: Media,
        val title: Text? = null,
        val subTitle: Text? = null,
        override val style: Style? = null,
        override val actions: List<Action>? = listOf(Action.OpenApp),
    ) : Parcelable, View {


        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(identifier)
            media.writeToParcel(out, flags)
            // The 0 or 1 flag tells the Creator whether Text data follows, so the read position
            // stays aligned when title is absent.
            if (title == null) out.writeInt(0) else {
                out.writeInt(1)
                title.writeToParcel(out, flags)
            }
            if (subTitle == null) out.writeInt(0) else {
                out.writeInt(1)
                subTitle.writeToParcel(out, flags)
            }
            out.writeParcelable(style, flags)
            // A list of two actions is written as 1, 2, action, action. A null list is written as
            // a lone 0, and an empty list as 1, 0.
            if (actions == null) out.writeInt(0) else {
                out.writeInt(1)
                out.writeInt(actions.size)
                actions.forEach {
                    out.writeParcelable(it, flags)
                }
            }

        }

        override fun toString(): String {
            return "CarouselItem(identifier=$identifier, title=$title, subTitle=$subTitle, media=$media, style=$style, action=$actions)"
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<CarouselItem> = Creator()
        }

        class Creator : Parcelable.Creator<CarouselItem> {
            override fun createFromParcel(`in`: Parcel): CarouselItem {

                // The identifier is always written from a non-null String, so a null here means
                // the parcel is misaligned, and the read throws.
                val identifier = `in`.readString()!!

                val media = Media.CREATOR.createFromParcel(`in`)

                val title: Text? = if (`in`.readInt() == 0) {
                    null
                } else {
                    Text.CREATOR.createFromParcel(`in`)
                }

                val subTitle: Text? = if (`in`.readInt() == 0) {
                    null
                } else {
                    Text.CREATOR.createFromParcel(`in`)
                }

                // The style is read only after both text blocks, matching the write order.
                val style = `in`.readParcelable<Style>(CarouselItem::class.java.classLoader)

                val actions = if (`in`.readInt() == 0) {
                    null
                } else {
                    val actionCount = `in`.readInt()
                    ArrayList<Action>(actionCount).apply {
                        for (a in 0 until actionCount) {
                            add(`in`.readParcelable(CarouselItem::class.java.classLoader))
                        }
                    }
                }

                return CarouselItem(identifier, media, title, subTitle, style, actions)
            }

            override fun newArray(size: Int): Array<CarouselItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Absent title, subtitle, style or actions are left out of the object rather than written
         * as null. An empty action list still produces an empty "ac" array.
         */
        @Throws(JSONException::class)
        fun toJson(): JSONObject = JSONObject().apply {
            put("id", identifier)
            put("md", Media.toJson(media))
            if (title != null) put("ti", Text.toJson(title))
            if (subTitle != null) put("sti", Text.toJson(subTitle))
            style?.let { put("s", Style.toJson(it)) }
            actions?.let { actions ->
                put("ac", JSONArray(actions.map { it.toJson() }))
            }
        }
    }
}
