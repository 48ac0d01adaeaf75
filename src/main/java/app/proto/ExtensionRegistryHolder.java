/*
 * Holds one process-wide protobuf extension registry that starts empty; volatile, so a replacement
 * is seen by every thread.
 */
package app.proto;

import com.google.protobuf.ExtensionRegistryLite;

public abstract class ExtensionRegistryHolder {
	public static volatile ExtensionRegistryLite registry = ExtensionRegistryLite.getEmptyRegistry();
}
