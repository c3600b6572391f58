package adservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// STAND-IN for the rewarded-video ad service, which is not here: it has no ad to serve unless a test gives it one.
// An ad that it has is "watched" in full; the outcome comes back on the main thread.
public final class RewardedVideo {
    public interface Listener {
        void onFinished(boolean watched);
    }

    private static int sAds = 0;

    public static void addAd() {
        sAds++;
    }

    public static void show(Activity activity, final Listener listener) {
        final boolean watched = sAds > 0;
        if (watched) sAds--;
        new Handler(Looper.getMainLooper()).post(() -> listener.onFinished(watched));
    }
}
