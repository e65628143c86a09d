// Stand-in for the Facebook SDK's app events, an ad and analytics service that is served only as
// an AAR: it keeps what it is given and sends nothing. Only the member that CustomApplication calls.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static Application activatedApp;

    public static void activateApp(Application application) {
        activatedApp = application;
    }
}
