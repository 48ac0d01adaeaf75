/*
 * Tells whether a service's foreground type bits overlap serviceType, and returns false on any
 * version below Android Q.
 */
package jp.telbevo.reader.service.common

import android.app.Service
import android.os.Build

object ServiceUtils {
    @JvmStatic
    fun isSpecificForegroundServiceRunning(service: Service, serviceType: Int): Boolean =
        Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT &&
                (service.foregroundServiceType and serviceType) != 0
}
