/*
 * Client side of the review service for a binder in another process. launchReviewFlow writes the
 * string, the Bundle and the callback in that order, which the receiving side must read back, and
 * sends them as one-way code 2; results come only through the callback.
 */
package review.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ReviewServiceProxy extends ServiceProxyBase implements ReviewService {

    ReviewServiceProxy(IBinder binder) {
        super(binder, "com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    }

    @Override
    public final void launchReviewFlow(String token, Bundle bundle, ReviewCallback callback) throws RemoteException {
        Parcel parcel = obtainInterfaceParcel();
        parcel.writeString(token);
        ParcelHelper.writeBundle(parcel, bundle);
        ParcelHelper.writeCallback(parcel, callback);
        transactOneway(2, parcel);
    }
}
