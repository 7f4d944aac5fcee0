// Stand-in for Firebase's FirebaseApp (Firebase services, not rebuilt): keeps the application Context that the no-argument getInstance() calls of the Firebase stand-ins use.
package com.google.firebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates the default app once; later calls return the same app. */
    @Nullable
    public static FirebaseApp initializeApp(@NonNull Context context) {
        synchronized (FirebaseApp.class) {
            if (defaultApp == null) {
                Context app = context.getApplicationContext();
                defaultApp = new FirebaseApp(app != null ? app : context);
            }
            return defaultApp;
        }
    }

    /**
     * The default app, for the running application: the provider may not have run yet (a test host
     * starts no providers), or may have run for an earlier application of the same class loader.
     */
    @NonNull
    public static FirebaseApp getInstance() {
        synchronized (FirebaseApp.class) {
            Context current = currentApplication();
            if (current != null && (defaultApp == null || defaultApp.applicationContext != current)) {
                defaultApp = new FirebaseApp(current);
            }
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    @Nullable
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @NonNull
    public Context getApplicationContext() {
        return applicationContext;
    }
}
