// The Play Store's install-referrer binder interface (descriptor
// com.google.android.finsky.externalreferrer.IGetInstallReferrerService), as the
// InstallReferrerServiceProxy/Stub classes of app.referrer call it.
package app.referrer;

import android.os.Bundle;

interface InstallReferrerService {
    Bundle getInstallReferrer(in Bundle request);
}
