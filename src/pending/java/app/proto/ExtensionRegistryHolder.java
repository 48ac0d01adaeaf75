package app.proto;

import com.google.protobuf.o_2;

public abstract class ExtensionRegistryHolder {
	/**
	 * Volatile so a replaced registry is seen by all threads.
	 */
	public static volatile o_2 registry = o_2.a();
}
