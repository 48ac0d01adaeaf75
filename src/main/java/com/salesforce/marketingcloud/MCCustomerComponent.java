package com.salesforce.marketingcloud;

/**
 * Marker for components that the customer controls.
 * Once a component opts in to a step, that component must handle that initialization step.
 */
public interface MCCustomerComponent extends MCComponent {

    /**
     * Initializes the component. The {@link InitializationStatus.Builder} can be used to track
     * the initialization steps.
     */
    void init(InitializationStatus.Builder builder,
              int initializationState);

    /**
     * Called with the channel state when channels are controlled.
     */
    void controlChannelInit(int channel);
}
