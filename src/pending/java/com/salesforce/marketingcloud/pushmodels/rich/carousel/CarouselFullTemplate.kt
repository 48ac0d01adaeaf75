/*
 * Models a full carousel push template: a list of carousel items, a selected index and an optional
 * style. The model can be written to and read back from an Android Parcel.
 * CarouselFullTemplate.writeToParcel writes the item count, then each item through
 * CarouselItem.writeToParcel, then the index and the style. Each Creator reads the same values in
 * the same order, so writer and reader must be changed together. Only items are turned into JSON,
 * with short keys.
 */
package com.salesforce.marketingcloud.pushmodels.rich.carousel

import android.os.Parcel
import android.os.Parcelable
import com.salesforce.marketingcloud.pushmodels.data.Action
import com.salesforce.marketingcloud.pushmodels.data.Media
import com.salesforce.marketingcloud.pushmodels.data.Media.Companion.toJson
import com.salesforce.marketingcloud.pushmodels.data.PushView
import com.salesforce.marketingcloud.pushmodels.data.Style
import com.salesforce.marketingcloud.pushmodels.data.Style.Companion.toJson
import com.salesforce.marketingcloud.pushmodels.data.Template
import com.salesforce.marketingcloud.pushmodels.data.Text
import com.salesforce.marketingcloud.pushmodels.data.Text.Companion.toJson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * @suppress
 */
data class CarouselFullTemplate(
    val items: List<CarouselItem>,
    val selectedIndex: Int = DEFAULT_SELECTED_INDEX,
    override val style: Style? = null
) : Template {

    override val type = Type.CarouselFull
    /**
     * The template has no identifier of its own; each CarouselItem carries one.
     */
    override val identifier: String? = null

    /**
     * @suppress
     */
    data class CarouselItem(
        val identifier: String,
        val media: Media,
        val title: Text? = null,
        val subTitle: Text? = null,
        override val style: Style? = null,
        override val actions: List<Action>? = listOf(Action.OpenApp)
    ) : Parcelable, PushView {

        override fun describeContents() = 0
        /**
         * The write order must match Creator.createFromParcel: identifier, media, title, subtitle,
         * style, actions. Optional Text and action values are preceded by an int flag, 1 when
         * present and 0 when absent.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(identifier)
            media.writeToParcel(out, flags)

            // A null title writes only 0. For example, no title with a subtitle present gives 0,
            // 1, then the subtitle's data.
            title?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)

            subTitle?.let {
                out.writeInt(1)
                it.writeToParcel(out, flags)
            } ?: out.writeInt(0)

            // writeParcelable records null itself, so style needs no separate flag.
            out.writeParcelable(style, flags)

            // Null actions write 0. An empty list writes 1 then a size of 0, so null and empty
            // stay distinct after a round trip.
            actions?.let {
                out.writeInt(1)
                out.writeInt(actions.size)
                actions.forEach { out.writeParcelable(it, flags) }
            } ?: out.writeInt(0)
        }

        @Throws(JSONException::class)
        fun toJson(): JSONObject {
            with(JSONObject()) {
                put("id", identifier)
                put("md", Media.toJson(media))

                title?.let {
                    put("ti", Text.toJson(it))
                }

                subTitle?.let {
                    put("sti", Text.toJson(it))
                }

                style?.let {
                    put("s", it.toJson())
                }

                actions?.let {
                    put("ac", JSONArray(actions.map { it.toJson() }))
                }

                return this
            }
        }

        override fun toString(): String {
            return "CarouselItem(identifier=$identifier, title=$title, subTitle=$subTitle, media=$media, style=$style, action=$actions)"
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them. The identifier must be
         * non-null, or the !! throws.
         */
        class Creator : Parcelable.Creator<CarouselItem> {
            override fun createFromParcel(source: Parcel): CarouselItem {
                return CarouselItem(
                    source.readString()!!,
                    Media.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else Text.CREATOR.createFromParcel(source),
                    if (source.readInt() == 0) null else Text.CREATOR.createFromParcel(source),
                    source.readParcelable(CarouselItem::class.java.classLoader),
                    if (source.readInt() == 0) null else {
                        // The list is presized to the written count. Each action read must be
                        // non-null.
                        val size = source.readInt()
                        ArrayList<Action>(size)
                            .apply {
                                repeat(size) {
                                    add(source.readParcelable(CarouselItem::class.java.classLoader)!!)
                                }
                            }
                    }
                )
            }

            override fun newArray(size: Int): Array<CarouselItem?> = arrayOfNulls(size)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CarouselItem> = Creator()
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count comes first so the reader knows how many items follow. Items are written
        // inline without a class name, so the reader calls CarouselItem.CREATOR directly.
        out.writeInt(items.size)
        items.forEach { it.writeToParcel(out, flags) }
        out.writeInt(selectedIndex)
        out.writeParcelable(style, flags)
    }

    class Creator : Parcelable.Creator<CarouselFullTemplate> {
        override fun createFromParcel(source: Parcel): CarouselFullTemplate {
            val items = mutableListOf<CarouselItem>()
            // A count of 0 yields an empty item list.
            repeat(source.readInt()) {
                items.add(CarouselItem.CREATOR.createFromParcel(source))
            }

            return CarouselFullTemplate(
                items,
                source.readInt(),
                source.readParcelable(CarouselFullTemplate::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<CarouselFullTemplate?> = arrayOfNulls(size)
    }

    override fun toString(): String {
        // Style is not included in this string.
        return "CarouselFullTemplate(items=$items, selectedIndex=$selectedIndex)"
    }

    companion object {
        /**
         * Index 0 selects the first item.
         */
        const val DEFAULT_SELECTED_INDEX = 0

        @JvmField
        val CREATOR: Parcelable.Creator<CarouselFullTemplate> = Creator()
    }
}
