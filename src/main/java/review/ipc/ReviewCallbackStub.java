/*
 * Binder endpoint for the review service callback. It registers under the callback descriptor; for
 * transaction code 2 it reads one Bundle, checks the remaining data and passes the Bundle to
 * onResult. Any other code is rejected.
 */
package review.ipc;

import android.os.Bundle;
import android.os.Parcel;

public abstract class ReviewCallbackStub extends ServiceStubBase implements ReviewCallback {

    public ReviewCallbackStub() {
        super("com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
    }

    @Override
    protected final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code == 2) {
            Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
            ParcelHelper.checkNoDataAvail(data);
            onResult(bundle);
            return true;
        }
        return false;
    }
}
