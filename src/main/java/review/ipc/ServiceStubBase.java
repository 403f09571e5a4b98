/*
 * Shared receiving side for binder stubs. Attaching this object under its descriptor lets
 * queryLocalInterface return it within the process. Codes above LAST_CALL_TRANSACTION go to
 * Binder's own handling first. Lower codes must carry the matching interface token, or
 * enforceInterface throws, before the subclass's dispatchTransact sees them.
 */
package review.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceStubBase extends Binder implements IInterface {

    protected ServiceStubBase(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > Binder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransact(code, data, reply, flags);
    }

    protected abstract boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags);
}
