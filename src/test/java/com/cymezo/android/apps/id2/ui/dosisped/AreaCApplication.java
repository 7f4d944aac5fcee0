package com.cymezo.android.apps.id2.ui.dosisped;

import com.cymezo.android.apps.id2.MainApplication;

/**
 * The app's own application, made with Picasso's singleton forgotten first: a test run before in
 * the same sandbox leaves it set, and the application sets its own on creation.
 */
public class AreaCApplication extends MainApplication {

  @Override
  public void onCreate() {
    try {
      DosingScreens.forgetPicasso();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    super.onCreate();
  }
}
