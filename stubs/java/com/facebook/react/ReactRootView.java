// Stand-in for React Native's ReactRootView (engine, not rebuilt): instead of rendering JavaScript, shows the name and launch options of the component it was started with.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.TreeSet;

public class ReactRootView extends FrameLayout {

    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts the named component with its initial properties. The stand-in has no instance manager
     * (the JavaScript engine is not run), so the first argument is ignored.
     */
    public void startReactApplication(Object reactInstanceManager, String moduleName, Bundle initialProperties) {
        jsModuleName = moduleName;
        appProperties = initialProperties;
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(describe());
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @SuppressWarnings("deprecation")
    private String describe() {
        StringBuilder text = new StringBuilder(jsModuleName);
        if (appProperties != null) {
            for (String key : new TreeSet<>(appProperties.keySet())) {
                text.append('\n').append(key).append('=').append(appProperties.get(key));
            }
        }
        return text.toString();
    }
}
