package app.fragment

import androidx.fragment.app.Fragment

/**
 * Keeps the Fragment involved so handlers can inspect it together with the message.
 */
abstract class FragmentException
(
    message: String?,
    @JvmField val fragment: Fragment // The Fragment which is causing the exception
) : RuntimeException(message) {
}
