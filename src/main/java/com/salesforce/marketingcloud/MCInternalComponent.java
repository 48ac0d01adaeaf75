package com.salesforce.marketingcloud;

/**
 * Marker for components that are controlled by the SDK internally.  These components should support
 * 1 initialization and teardown call.
 */
@SuppressWarnings("WeakerAccess")
public abstract class MCInternalComponent implements MCComponent {
    /**
     * Both defaults do nothing, so subclasses override only the steps they need.
     */
    public void init(InitializationStatus.Builder builder) {
    }

    @Override public void tearDown(boolean deviceRooted) {
    }
}
