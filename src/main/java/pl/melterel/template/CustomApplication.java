package pl.melterel.template;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * At process start, sets up an analytics tracker, the Facebook SDK and Utils.initApplication, and
 * keeps the application context and app-wide flags in static fields for code without a Context.
 * restart relaunches MainActivity in a fresh task from that stored context, so it depends on
 * onCreate having run. onTerminate delays the superclass call until Utils.clearApplicationAsync
 * reports completion.
 */
public class CustomApplication extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-00000000-0";
    /**
     * setLocalDispatchPeriod takes seconds, so hits are sent in batches every 15 minutes.
     */
    private static final int dispatchPeriod = 900;
    /**
     * Null until onCreate runs.
     */
    private static Context context;
    private static boolean dataLoaded;
    /**
     * volatile because it is read and written from different threads, including the clearing
     * task's callback.
     */
    private static volatile boolean terminating;

    private GoogleAnalytics analytics;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(dispatchPeriod);
        tracker = analytics.newTracker(PROPERTY_ID);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        Utils.initApplication();
    }

    @Override
    public void onTerminate() {
        Utils.clearApplicationAsync(new TaskListener() {
            @Override
            public void onFinished() {
                // The flag is reset and the superclass finishes only after the async cleanup
                // completes.
                CustomApplication.terminating = false;
                CustomApplication.super.onTerminate();
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static void setDataLoaded(boolean value) {
        dataLoaded = value;
    }

    public static boolean isDataLoaded() {
        return dataLoaded;
    }

    public static void setTerminating(boolean value) {
        terminating = value;
    }

    public static boolean isTerminating() {
        return terminating;
    }

    public static void restart(String notificationText, int notificationId) {
        Intent i = new Intent();
        i.setClass(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // finishes the activities already in that task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("notification_text", notificationText);
        i.putExtra("notification_id", notificationId);
        context.startActivity(i);
    }

    public static void restart() {
        // Passes no notification text and id 0.
        restart(null, 0);
    }
}
