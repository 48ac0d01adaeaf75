/*
 * Abstract Binder base for the install referrer interface; it declares only the constant 0.
 */
package app.referrer;

import android.os.Binder;
import android.os.IInterface;

public abstract class InstallReferrerServiceStub extends Binder implements InstallReferrerService, IInterface {

	public static final int DEFAULT_VALUE;

	static {
		DEFAULT_VALUE = 0;
	}
}
