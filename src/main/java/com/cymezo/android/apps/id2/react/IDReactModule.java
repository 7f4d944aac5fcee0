/*
 * Exposes native methods that React Native JavaScript can call, each acting on the activity in
 * front at the moment of the call. The activity is looked up through getCurrentActivity on every
 * call and never stored. The only shared state is the analytics tracker built in the constructor,
 * which openNotificationWithId and sendTraza both use. openNotificationWithId runs a fixed chain:
 * screen trace, system notification cancel, mark as read, deep link dispatch through openDeepLink,
 * then a badge update. userDidRegistered logs a Firebase sign-up event before it navigates to
 * login and closes the registration screen.
 */
package com.cymezo.android.apps.id2.react;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.cymezo.core.idoctus.analytics.AnalyticsTracks;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.model.db.notifications.NotificationsHelper;
import com.cymezo.core.idoctus.model.db.notifications.RestNotificationsSource;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class IDReactModule extends ReactContextBaseJavaModule {
    private static final String TAG = IDReactModule.class.getSimpleName();

    /**
     * Created once with the application context, so it lasts as long as the module rather than any
     * single activity.
     */
    private AnalyticsTracks analytics;

    public IDReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        analytics = new AnalyticsTracks(getReactApplicationContext());
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this exact name in NativeModules, so renaming it
        // breaks every caller on the React side.
        return "IDReactModule";
    }

    @ReactMethod
    public void backButtonHomePressed() {
        // Closes whichever activity is current, which is the React screen that made the call.
        getReactApplicationContext().getCurrentActivity().finish();
    }

    @ReactMethod
    public void goLogin() {
        Activity activity = getReactApplicationContext().getCurrentActivity();
        new NavigationCore(activity).goLoginActivity(false);
    }

    @ReactMethod
    public void userDidRegistered(String username, String password) {
        // Logged first, so the sign-up event is sent even though the activity is finished right
        // after.
        logFirebaseRegisterEvent();
        Activity activity = getReactApplicationContext().getCurrentActivity();
        new NavigationCore(activity).goLoginActivity(true, username, password, true);
        // Finishing the registration screen takes it off the back stack, so back from login does
        // not return to it.
        activity.finish();
    }

    @ReactMethod
    public void openDeepLink(String urlToOpen) {
        LogIdoctus.d(TAG, "[openDeepLink] URL: " + urlToOpen);
        Activity activity = getReactApplicationContext().getCurrentActivity();
        new NavigationCore(activity).goIdoctusUrlDispatcher(urlToOpen);
    }

    @ReactMethod
    public void openNotificationWithId(int notificationId, String urlToOpen) {
        LogIdoctus.d(TAG, "[openNotificationWithId] ID: " + notificationId + " - URL: " + urlToOpen);

        // If the put fails, only a warning is logged and the trace is still sent with empty
        // extras.
        JSONObject extras = new JSONObject();
        try {
            extras.put("id", notificationId);
        } catch (JSONException e) {
            Log.w(TAG, "Error al setear el id de notificacion para la traza /Notificacion/Detalle");
        }
        analytics.sendTrazaScreen("/Notificacion/Detalle", extras);
        NotificationManager mNotificationManager = (NotificationManager)
                getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the posted system notification with the same id, so the tray matches what the
        // user just opened.
        mNotificationManager.cancel(notificationId);
        // Requests the read mark before the deep link opens, so it is not skipped when navigation
        // leaves this screen.
        new RestNotificationsSource(getReactApplicationContext().getCurrentActivity()).markAsRead(notificationId,
                true);
        openDeepLink(urlToOpen);
        // Runs last, after the mark as read has been requested.
        NotificationsHelper.updateBadgeNumber(getReactApplicationContext().getCurrentActivity());
    }

    @ReactMethod
    public void sendTraza(String trazaUrl, ReadableMap readableMap) {
        LogIdoctus.d(TAG, "[sendTraza] URL: " + trazaUrl + " - Parameters: " + readableMap);
        // The map is converted through toHashMap into a JSONObject; a null map sends null extras
        // rather than an empty object.
        analytics.sendTrazaScreen(trazaUrl, readableMap != null ? new JSONObject(readableMap.toHashMap()) : null);
    }

    /**
     * Sends the Firebase SIGN_UP event with method "rn-android"; any exception is only logged, so
     * a failure here never stops registration.
     */
    private void logFirebaseRegisterEvent(){
        try {
            Bundle aMgrData = new Bundle();
            aMgrData.putString("method", "rn-android");
            FirebaseAnalytics.getInstance(getReactApplicationContext().getCurrentActivity()).
                    logEvent(FirebaseAnalytics.Event.SIGN_UP, aMgrData);
        }catch (Exception excepcion){
            LogIdoctus.w(TAG, "Error al enviar la traza de hacer login en la app");
        }
    }

}
