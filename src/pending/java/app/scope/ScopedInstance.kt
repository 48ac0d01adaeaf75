/*
 * Keeps one instance per scope id for a bean definition, creating it on the first request under a
 * lock and dropping every stored instance on clearInstances.
 */
package app.scope

import app.definition.BeanDefinition
import app.error.DataException

class ScopedInstance(
    beanDefinition: BeanDefinition
) : SingleInstanceFactory(beanDefinition) {
    val instances = HashMap<Any?, Any?>()
    val canCreate: Boolean = true

    override fun clearInstances() {
        instances.clear()
    }

    @Throws(DataException::class)
    override fun getInstance(request: InstanceRequest): Any {
        // A request passes when either its scope's qualifier or its parentQualifier equals the
        // definition's; otherwise error throws IllegalStateException.
        if (request.scope.qualifier != beanDefinition.qualifier &&
            request.parentQualifier != beanDefinition.qualifier
        ) {
            error("Wrong Scope qualifier: trying to open instance for ${request.scope.id} in $beanDefinition")
        } else {
            synchronized(this) {
                // A stored null counts as absent, so create runs again on the next request;
                // canCreate is always true here.
                if (instances[request.scope.id] == null && canCreate) {
                    instances[request.scope.id] = create(request)
                }
            }
        }
        // This read also holds the lock; if nothing is stored for the id, a DataException is
        // thrown instead of returning null.
        val instance = synchronized(this) { instances[request.scope.id] }
            ?: throw DataException(
                "Factory.get -Scoped instance not found for ${request.scope.id} in $beanDefinition",
                0,
                0
            )
        return instance
    }
}
