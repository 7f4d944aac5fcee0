// Stand-in for the Facebook SDK's FacebookSdk (share/sign-in service, not rebuilt): records that the SDK was initialised with the app Context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Argument 'applicationContext' cannot be null");
        }
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
