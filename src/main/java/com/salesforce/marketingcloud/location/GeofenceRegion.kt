/*
 * Holds one circular geofence region (id, radius, center coordinates and a transition code), with
 * source-only IntDef annotations restricting which transition ints lint accepts.
 */
package com.salesforce.marketingcloud.location

import androidx.annotation.IntDef

data class GeofenceRegion(
            val id: String,
            val radius: Float,
            val latitude: Double,
            val longitude: Double,
            @GeofenceTransition
            val transition: Int
) {

    /**
     * Flag form allows OR-combined values, e.g. ENTERED or EXITED gives 3, since each constant is
     * a distinct bit.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(flag = true, value = [TRANSITION_ENTERED, TRANSITION_EXITED, TRANSITION_DWELL])
    annotation class GeofenceTransitionFlag

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(value = [TRANSITION_ENTERED, TRANSITION_EXITED, TRANSITION_DWELL])
    annotation class GeofenceTransition

    companion object {
        const val TRANSITION_ENTERED = 1 // Geofence.GEOFENCE_TRANSITION_ENTER
        const val TRANSITION_EXITED = 2 // Geofence.GEOFENCE_TRANSITION_EXIT
        const val TRANSITION_DWELL = 4 // Geofence.GEOFENCE_TRANSITION_DWELL

    }
}
