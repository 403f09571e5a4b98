/*
 * Turns a review service binder into a ReviewService. A null binder gives null, an object
 * registered in this process under the service descriptor is returned directly, and any other
 * binder is wrapped in a ReviewServiceProxy.
 */
package review.ipc;

import android.os.IBinder;
import android.os.IInterface;

public abstract class ReviewServiceStub extends ServiceStubBase implements ReviewService {

    public static ReviewService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
        if (localInterface instanceof ReviewService) {
            return (ReviewService) localInterface;
        }
        return new ReviewServiceProxy(binder);
    }

    protected ReviewServiceStub() {
        super("com.google.android.play.core.inappreview.protocol.IInAppReviewService");
    }
}
