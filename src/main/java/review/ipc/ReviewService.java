/*
 * Declares the review service's single call, which starts the review flow and reports through a
 * callback.
 */
package review.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ReviewService extends IInterface {

    void launchReviewFlow(String packageName, Bundle bundle, ReviewCallback callback)
        throws RemoteException;
}
