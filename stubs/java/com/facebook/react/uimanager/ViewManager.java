// Stand-in for React Native's ViewManager (engine, not rebuilt): the type of the view managers a ReactPackage returns; the project returns none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
