/*
 * Callback handed a PushFeatureInitializationStatus through complete.
 */
package com.salesforce.marketingcloud.pushfeature;

public interface InitializationListener {
  void complete(PushFeatureInitializationStatus status);
}
