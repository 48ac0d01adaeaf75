// Stand-in for the push SDK's settings holder (the SDK, biz.quataren, is not served by any public
// registry).
package biz.quataren.push.android.sdk;

import android.os.Build;

public class QuataRenPushSetting {
    public static final int thisApiLevel = Build.VERSION.SDK_INT;
}
