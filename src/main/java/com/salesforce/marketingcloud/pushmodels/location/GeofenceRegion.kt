/*
 * Describes a circular geofence by its id, radius, center and the transitions it reports.
 */
package com.salesforce.marketingcloud.pushmodels.location

import androidx.annotation.IntDef

data class GeofenceRegion(val id: String, val radius: Float, val latitude: Double, val longitude: Double, @GeofenceTransition val transition: Int) {

    companion object {
        /**
         * These are bit flags, and IntDef flag=true lets lint accept combinations, e.g.
         * TRANSITION_ENTERED or TRANSITION_DWELL gives 1 | 4 = 5.
         */
        const val TRANSITION_ENTERED = 1

        const val TRANSITION_EXITED = 2

        const val TRANSITION_DWELL = 4
    }

    /**
     * Source retention means transition values are checked only at lint time and leave no runtime
     * trace.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(flag = true, value = [TRANSITION_ENTERED, TRANSITION_EXITED, TRANSITION_DWELL])
    annotation class GeofenceTransition

    @MustBeDocumented
    @Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.SOURCE)
    annotation class GeofenceTransitionFlag
}
