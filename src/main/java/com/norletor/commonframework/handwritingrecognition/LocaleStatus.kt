package com.norletor.commonframework.handwritingrecognition

import android.os.Parcel
import android.os.Parcelable

/**
 * One locale's text assets as the HWR service reports them: the installed version (null when not
 * installed), their size in bytes, whether the locale is the current one, and its installation
 * status.
 */
data class LocaleStatus(
    val locale: String,
    val version: String?,
    val size: Long,
    val isCurrent: Boolean,
    val installationStatus: InstallationStatus,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(locale)
        dest.writeString(version)
        dest.writeLong(size)
        dest.writeInt(if (isCurrent) 1 else 0)
        dest.writeString(installationStatus.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocaleStatus> {
            override fun createFromParcel(source: Parcel) = LocaleStatus(
                source.readString()!!,
                source.readString(),
                source.readLong(),
                source.readInt() != 0,
                InstallationStatus.valueOf(source.readString()!!),
            )

            override fun newArray(size: Int) = arrayOfNulls<LocaleStatus>(size)
        }
    }
}
