/*
 * Bundles the inputs for one instance lookup; description is built once from the type's full name,
 * and parentQualifier may be set afterwards as a second scope match.
 */
package app.scope

import app.dispatch.ViewModelScope
import app.params.ParametersHolder
import app.qualifier.ScopeDefinition
import app.reflection.ClassNames
import app.util.Holder

class InstanceRequest(
    val logger: Holder,
    val scope: ViewModelScope,
    val type: kotlin.jvm.internal.e_2?,
    val definition: ParametersHolder?
) {
    var parentQualifier: ScopeDefinition? = null
    val description = "t:'${ClassNames.fullName(type)}' - q:'null'"
}
