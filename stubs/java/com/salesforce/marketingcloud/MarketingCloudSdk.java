// Stand-in for the marketing-cloud SDK's legacy hub MarketingCloudSdk (the SDK is not served by
// any public registry): the app asks it only for the device id. No registration server is here,
// so the hub is ready at once and the device id is made once per process.
package com.salesforce.marketingcloud;

import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.UUID;

public class MarketingCloudSdk {
    public interface WhenReadyListener {
        void ready(MarketingCloudSdk mcSdk);
    }

    private static final MarketingCloudSdk INSTANCE = new MarketingCloudSdk();
    private final RegistrationManager registrationManager = new RegistrationManager(UUID.randomUUID().toString());

    public static void requestSdk(WhenReadyListener listener) {
        // The SDK calls back once its initialization is done; this stub calls the listener at
        // once.
        listener.ready(INSTANCE);
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }
}
