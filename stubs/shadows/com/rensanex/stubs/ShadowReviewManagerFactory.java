// Stand-in for the Play Store's in-app review service (no such app here; the real client checks
// Google's signing certificate): a Robolectric shadow of ReviewManagerFactory.create that returns
// the review library's own FakeReviewManager.
package com.rensanex.stubs;

import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReviewManagerFactory.class)
public class ShadowReviewManagerFactory {
    @Implementation
    protected static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
