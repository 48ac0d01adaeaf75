/*
 * Holds a latitude/longitude pair that can be built from JSON and passed through a Parcel. Creator
 * must read the two doubles in the same order writeToParcel writes them, latitude first.
 */
package com.salesforce.marketingcloud.pushmodels.location

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import org.json.JSONException
import org.json.JSONObject

data class LatLon(@JvmField val latitude: Double, @JvmField val longitude: Double) : Parcelable {

    /**
     * Throws JSONException when either key is absent or not numeric.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(
        latitude = json.getDouble("latitude"),
        longitude = json.getDouble("longitude")
    )

    @Keep
    fun latitude(): Double = latitude

    @Keep
    fun longitude(): Double = longitude

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeDouble(latitude)
        writeDouble(longitude)
    }

    class Creator : Parcelable.Creator<LatLon> {
        override fun createFromParcel(parcel: Parcel) = LatLon(parcel.readDouble(), parcel.readDouble())
        override fun newArray(size: Int) = arrayOfNulls<LatLon>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLon> = Creator()

        /**
         * Returns null for a null object instead of throwing, but a present object still throws on
         * bad keys.
         */
        @JvmStatic
        fun fromJson(json: JSONObject?): LatLon? = json?.let { LatLon(json) }
    }
}
