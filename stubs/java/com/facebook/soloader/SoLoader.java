// Stand-in for SoLoader (React Native's native library loader, not rebuilt): there are no native libraries to load under Robolectric, so init does nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
