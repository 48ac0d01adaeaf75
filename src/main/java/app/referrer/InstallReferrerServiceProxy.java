/*
 * Client side of a Binder call to the install referrer service. getInstallReferrer writes a
 * request Bundle into a Parcel and sends transaction code 1 through the wrapped IBinder, then
 * reads the reply Bundle back.
 */
package app.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public final class InstallReferrerServiceProxy implements InstallReferrerService, IInterface {

	public final IBinder delegate;

	public InstallReferrerServiceProxy(IBinder delegate) {
		this.delegate = delegate;
	}

	@Override
	public final IBinder asBinder() {
		return this.delegate;
	}

	public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
		// The leading 1 marks a non-null parcelable that follows, so the bundle argument must not
		// be null. In the reply, a leading 0 means a null result.
		data.writeInt(1);
		bundle.writeToParcel(data, 0);
		Parcel reply = Parcel.obtain();
		try {
			this.delegate.transact(1, data, reply, 0);
			reply.readException();
		} catch (RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
		Bundle result = (Bundle) ((reply.readInt() == 0) ? null : (Parcelable) Bundle.CREATOR.createFromParcel(reply));
		reply.recycle();
		return result;
	}
}
