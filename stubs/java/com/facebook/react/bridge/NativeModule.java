// Stand-in for React Native's NativeModule (engine, not rebuilt): a Java module callable from JavaScript under its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
