/*
 * Exception for a widget type that is not handled, tagged with ErrorCode.UNSUPPORTED_TYPE.
 */
package com.salesforce.marketingcloud.push;

import com.salesforce.marketingcloud.pushmodels.exceptions.ErrorCode;
import com.salesforce.marketingcloud.pushmodels.exceptions.PushException;

public final class UnsupportedWidgetException extends PushException {
  public UnsupportedWidgetException(String type) {
    // The message carries the rejected type, e.g. "Unsupported widget type: x".
    super(ErrorCode.UNSUPPORTED_TYPE, "Unsupported widget type: " + type);
  }
}
