// Stand-in for the Facebook SDK, an ad and analytics service that is served only as an AAR: it
// keeps what it is given and sends nothing. Only the member that CustomApplication calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
