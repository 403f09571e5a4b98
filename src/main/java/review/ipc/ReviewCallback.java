/*
 * Receives the result Bundle of an in-app review service call.
 */
package review.ipc;

import android.os.Bundle;
import android.os.IInterface;

public interface ReviewCallback extends IInterface {

    void onResult(Bundle bundle);
}
