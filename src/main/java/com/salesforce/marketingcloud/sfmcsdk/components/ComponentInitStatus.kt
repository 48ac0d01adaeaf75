package com.salesforce.marketingcloud.sfmcsdk.components

/**
 * Sealed interface representing the initialization status of an SDKComponent.
 */
sealed interface ComponentInitStatus {
    /**
     * Represents a successful initialization of an SDKComponent.
     *
     * @property componentName The name of the component that was successfully initialized.
     */
    data class Success(val componentName: String) : ComponentInitStatus

    /**
     * Represents a failure in the initialization process of an SDKComponent.
     *
     * @property componentName The name of the component that failed to initialize.
     * @property message The error message describing the failure.
     */
    data class Failure(val componentName: String, val message: String) : ComponentInitStatus
}
