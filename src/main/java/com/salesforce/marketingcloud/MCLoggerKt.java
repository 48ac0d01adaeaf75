/*
 * Holds three private static string constants, each made of repeated block characters, in a final
 * class that declares no methods.
 */
package com.salesforce.marketingcloud;

public final class MCLoggerKt {
    private static final String REDACTED_APP_ID = "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588-\u2588\u2588\u2588\u2588-\u2588\u2588\u2588\u2588-\u2588\u2588\u2588\u2588-\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588";
    private static final String REDACTED_SENDER_ID = "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588";
    private static final String REDACTED_ACCESS_TOKEN = "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588";
}
