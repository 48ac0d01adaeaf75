// Stand-in for the marketing-cloud SDK's RegistrationManager (the SDK is not served by any public
// registry): the device id the app reads, and the Editor type the tree's InternalEditor returns.
package com.salesforce.marketingcloud.registration;

public class RegistrationManager {
    public interface Editor {
    }

    private final String deviceId;

    public RegistrationManager(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
