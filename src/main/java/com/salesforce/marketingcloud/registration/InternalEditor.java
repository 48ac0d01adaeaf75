/*
 * Editor operations that each take an isOverride flag and return a RegistrationManager.Editor:
 * setting one attribute, the contact key, a signature with tags, or a batch of attributes.
 */
package com.salesforce.marketingcloud.registration;

import java.util.Map;

public interface InternalEditor {
   RegistrationManager.Editor setAttribute(String key, String value, boolean isOverride);

   RegistrationManager.Editor setContactKey(String contactKey, boolean isOverride);

   RegistrationManager.Editor updateRegistration(String signature, Map<String, String> tags, boolean isOverride);

   RegistrationManager.Editor updateRegistrationWithAttributes(Map<String, String> attributes, boolean isOverride);
}
