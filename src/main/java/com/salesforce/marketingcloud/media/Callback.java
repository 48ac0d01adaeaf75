package com.salesforce.marketingcloud.media;

/**
 * Callback when an image has been successfully loaded or there was an error trying to load it.
 */
public interface Callback {
    /** The image loaded successfully. */
    void onSuccess();

    /** The image failed to load. */
    void onError(Exception e);
}
