// Stand-in for React Native's ReactActivityDelegate (engine, not rebuilt): starts React Native for an activity and puts the root view of its main component on screen.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivityDelegate {

    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView rootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        Application app = activity.getApplication();
        if (app instanceof ReactApplication) {
            ((ReactApplication) app).getReactNativeHost().startReactContext();
        } else {
            // No host to start: a React context is still made, so the current activity is followed.
            new ReactApplicationContext(activity);
        }
        String name = getMainComponentName();
        if (name != null) {
            loadApp(name);
        }
    }

    protected void loadApp(String appKey) {
        if (rootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        rootView = createRootView();
        rootView.startReactApplication(null, appKey, getLaunchOptions());
        activity.setContentView(rootView);
    }
}
