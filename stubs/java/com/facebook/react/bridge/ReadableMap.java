// Stand-in for React Native's ReadableMap (engine, not rebuilt): a JavaScript object passed to a module method; the project only prints it.
package com.facebook.react.bridge;

public interface ReadableMap {
}
