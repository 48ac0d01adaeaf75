/*
 * Holds a constant zero and, on first access, passes a fixed class path to zzcj.zza.
 */
package com.google.android.gms.internal.oss_licenses

object zzbg {
  @JvmField
  val zza: Int = 0
  init {
    zzcj.zza("com/google/apps/tiktok/tracing/TraceThreadContextElementKt")
  }
}
