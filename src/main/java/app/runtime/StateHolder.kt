package app.runtime

import androidx.compose.runtime.MutableState

/** A remembered state as the decompiled screens hold it (Compose MutableState of any value). */
typealias StateHolder = MutableState<Any?>
