/*
 * Base for the React Native screens: each subclass names its JavaScript component through
 * getMainComponentName, and this class supplies the root view and the initial props. The
 * delegate's root view supports the gesture handler library. Its launch options pass the
 * remote-config picture width, the user id, the API base URL, the registration origin and an
 * optional domain. Subclasses set domain in their constructors, which run before the delegate
 * reads it at launch.
 */
package com.cymezo.android.apps.id2.react;

import android.os.Bundle;

import com.cymezo.android.apps.id2.MainApplication;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class IdoctusReactActivityBase extends ReactActivity {

    /**
     * Set only by subclass constructors; while null, the "domain" key is left out of the launch
     * props.
     */
    protected String domain;

    /**
     * Returns an instance of `ReactActivityDelegate`. Subclasses can override this method to
     * provide custom `ReactActivityDelegate` which can be used for things like adding extra
     * parameters to `ReactRootView` of `ReactNativeHost` or use a delegate that don't have a
     * redbox in case of an error.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                // Replaces the default root view so gesture-handler touch events reach the
                // JavaScript tree.
                return new RNGestureHandlerEnabledRootView(IdoctusReactActivityBase.this);
            }

            @Override
            protected Bundle getLaunchOptions() {
                // Remote config gives a long, which is narrowed to int for the
                // registerPictureWidth prop.
                Long pictureWith = ((MainApplication) IdoctusReactActivityBase.this.getApplication())
                        .getFirebaseRemoteConfig().getLong("register_picture_width");
                String uid = SettingsConstants.getUserID(IdoctusReactActivityBase.this);
                String serviceMethodUrl = "https://mx.app.example" + "/services/rest";
                // The "rn-android" value matches the sign-up method that IDReactModule logs to
                // Firebase.
                String origenRegistro = Utils.isIdoctusPediatrico(IdoctusReactActivityBase.this) ?
                        "idp-android" : "rn-android";
                Bundle initialProperties = new Bundle();
                initialProperties.putInt("registerPictureWidth", pictureWith.intValue());
                initialProperties.putString("uid", uid);
                initialProperties.putString("apiBaseUrl", serviceMethodUrl);
                initialProperties.putString("origenRegistro", origenRegistro);
                // A missing key lets the component tell "no domain" apart from any value a
                // subclass sets.
                if (IdoctusReactActivityBase.this.domain != null) {
                    initialProperties.putString("domain", IdoctusReactActivityBase.this.domain);
                }
                return initialProperties;
            }
        };
    }
}
