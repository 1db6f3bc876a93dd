/*
 * Holds a region record read from JSON with snake_case field names and passes it between Android
 * components as a Parcel. writeToParcel and the Parcel constructor handle the four fields in the
 * same order, and CREATOR rebuilds instances. sortLetters groups cities by the first character of
 * CharacterParser's getSelling result for regionName.
 */
package com.norraro.job.app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.norraro.job.app.util.CharacterParser

/**
 * Description : 城市
 */
data class City(
        var id: Long,
        @SerializedName("region_name")
        var regionName: String?,
        @SerializedName("region_type")
        var regionType: Int,
        @SerializedName("parent_id")
        var parentId: Long
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order: long, string, int, long.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(regionName)
        parcel.writeInt(regionType)
        parcel.writeLong(parentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * 取得第一个首字母，转换成大写
     */
    val sortLetters: String
        get() {
            // For example, a conversion starting "b" becomes "B", matches [A-Z] and is returned,
            // while one starting "1" returns "#".
            var letter = CharacterParser.getInstance().getSelling(regionName).substring(0, 1)
            letter = letter.uppercase()
            if (letter.matches("[A-Z]".toRegex())) {
                return letter.uppercase()
            } else {
                return "#"
            }
        }

    /**
     * Android finds this companion through the name CREATOR when it unparcels a City.
     */
    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            return City(parcel)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }
}
