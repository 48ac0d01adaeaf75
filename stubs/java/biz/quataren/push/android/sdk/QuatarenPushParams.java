// Stand-in for the push SDK's request parameter pair (the SDK, biz.quataren, is not served by any
// public registry).
package biz.quataren.push.android.sdk;

public class QuatarenPushParams {
    final String name;
    final String value;

    public QuatarenPushParams(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
