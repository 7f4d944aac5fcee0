// Stand-in for React Native's ReactContext (engine, not rebuilt): a Context that knows the React Native activity currently in the foreground.
package com.facebook.react.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import java.lang.ref.WeakReference;

public class ReactContext extends ContextWrapper {

    /** The React Native host activity last resumed and not yet destroyed, for the whole process. */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static Application trackedApplication;

    public ReactContext(Context base) {
        super(base);
        trackHostActivities(base.getApplicationContext());
    }

    public Activity getCurrentActivity() {
        synchronized (ReactContext.class) {
            return currentActivity.get();
        }
    }

    /** Follows the lifecycle of the ReactActivity screens, as the engine does for the activity hosting it. */
    private static void trackHostActivities(Context appContext) {
        if (!(appContext instanceof Application)) {
            return;
        }
        synchronized (ReactContext.class) {
            if (trackedApplication == appContext) {
                return;
            }
            trackedApplication = (Application) appContext;
            currentActivity = new WeakReference<>(null);
        }
        trackedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof ReactActivity) {
                    synchronized (ReactContext.class) {
                        currentActivity = new WeakReference<>(activity);
                    }
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ReactContext.class) {
                    if (currentActivity.get() == activity) {
                        currentActivity = new WeakReference<>(null);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
