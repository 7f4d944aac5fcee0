// Stand-in for React Native's ReadableMap (engine, not rebuilt): a JavaScript object passed to a module method; the project prints it and hands its entries to analytics.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    HashMap<String, Object> toHashMap();
}
