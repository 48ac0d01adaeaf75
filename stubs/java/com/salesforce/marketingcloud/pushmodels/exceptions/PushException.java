// Stand-in for the marketing-cloud SDK's PushException base class (the SDK is not served by any
// public registry).
package com.salesforce.marketingcloud.pushmodels.exceptions;

public abstract class PushException extends Exception {
    private final ErrorCode errorCode;

    protected PushException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
