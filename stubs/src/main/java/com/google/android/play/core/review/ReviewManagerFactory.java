// Stand-in for Play In-App Review's ReviewManagerFactory (no Play Store on this machine): every requested review flow is
// handed out; each launch is recorded in launchedFrom (the activity's class name) and succeeds without showing anything.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReviewManagerFactory {
    private static final String TAG = "ReviewStandIn";

    public static final List<String> launchedFrom = new CopyOnWriteArrayList<>();

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                Log.d(TAG, "requestReviewFlow");
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                launchedFrom.add(activity.getClass().getName());
                Log.d(TAG, "launchReviewFlow from " + activity.getClass().getName());
                return Tasks.forResult(null);
            }
        };
    }
}
