/*
 * Serializes a Parcelable to raw bytes and rebuilds it from them through a pooled Parcel, which is
 * recycled even when writing or reading throws.
 */
package com.salesforce.marketingcloud.pushfeature.util

import android.os.Parcel
import android.os.Parcelable

internal inline fun Parcelable.pack(): ByteArray {
  val p = Parcel.obtain()
  return try {
    writeToParcel(p, 0)
    p.marshall()
  } finally {
    p.recycle()
  }
}

internal inline fun <T> ByteArray.unpack(creator: Parcelable.Creator<T>): T {
  val p = Parcel.obtain()
  try {
    p.unmarshall(this, 0, size)
    // Rewinds to the start so the creator reads from the first byte.
    p.setDataPosition(0)
    return creator.createFromParcel(p)
  } finally {
    p.recycle()
  }
}
