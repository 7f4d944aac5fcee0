package com.cymezo.android.apps.id2.ui;

/**
 * Base of the app's screens that host fragments in R.id.container and route action URLs
 * (toolbar helpers, navigation, analytics and REST clients come from IdoctusActivity; routing
 * from IdoctusCallbackHelper).
 */
public class BaseIdoctusActivity extends IdoctusCallbackHelper {
}
