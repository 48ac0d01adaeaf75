/*
 * Each call returns a new mutableStateOf(null), typed to hold any value, for the composition to
 * remember.
 */
package app.factory

import androidx.compose.runtime.mutableStateOf

/**
 * The initial value of a remembered state; kind 21 is the licence screen's selection, empty
 * (null) at first.
 */
class StateInitializer(private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = mutableStateOf<Any?>(null)
}
