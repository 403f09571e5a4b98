/*
 * Runs when the review service binds. The session's service is set from the binder, the connected
 * notification goes out and connecting is cleared. The queued tasks then run in order, each seeing
 * the service already set, before the queue is emptied.
 */
package review.ipc;

import android.os.IBinder;

import java.util.List;

final class ReviewConnectionTask extends ReviewTask {

    final ReviewSessionState session;
    final IBinder binder;

    ReviewConnectionTask(ReviewSessionState session, IBinder binder) {
        this.session = session;
        this.binder = binder;
    }

    @Override
    public final void onServiceConnected() {
        ReviewSession.setService(session.session, ReviewServiceStub.asInterface(binder));
        ReviewSession.notifyConnected(session.session);
        ReviewSession.setConnecting(session.session, false);
        for (Runnable runnable : (List<Runnable>) ReviewSession.getPendingTasks(session.session)) {
            runnable.run();
        }
        ReviewSession.getPendingTasks(session.session).clear();
    }
}
