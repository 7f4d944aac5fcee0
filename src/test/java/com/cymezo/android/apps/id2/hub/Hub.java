package com.cymezo.android.apps.id2.hub;

import com.squareup.picasso.Picasso;

/** Test support of the home hub (issue 5). */
final class Hub {

  private Hub() {}

  /** The next test's application sets Picasso's singleton again; a test that used Picasso leaves one. */
  static void forgetPicasso() throws Exception {
    java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
  }
}
