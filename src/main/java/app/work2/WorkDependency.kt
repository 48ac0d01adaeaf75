/*
 * Links a work spec id, which may be null, to the id of the work it depends on.
 */
package app.work2

class WorkDependency(
    @JvmField val workSpecId: String?,
    @JvmField val prerequisiteId: String
)
