/*
 * Shared client plumbing for binder proxies. Each outgoing parcel starts with the interface
 * descriptor as its token, which the receiving stub checks. transactOneway sends it with
 * FLAG_ONEWAY and no reply parcel, then recycles it in a finally block even when transact throws,
 * so the parcel must not be used afterwards.
 */
package review.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceProxyBase implements IInterface {

    private final IBinder binder;
    private final String descriptor;

    protected ServiceProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel obtainInterfaceParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    // Sends the given transaction code as a one-way call
    protected final void transactOneway(int code, Parcel parcel) throws RemoteException {
        try {
            binder.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
