/*
 * Declares the coroutine context key type that zzbf elements register under.
 */
package com.google.android.gms.internal.oss_licenses

import kotlin.coroutines.CoroutineContext

class zzbe internal constructor() : CoroutineContext.Key<zzbf>
