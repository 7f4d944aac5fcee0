/*
 * Hosts the React Native component "Notificaciones" using the base activity's root view and launch
 * properties.
 */
package com.cymezo.android.apps.id2.notifications.v2;

import com.cymezo.android.apps.id2.react.IdoctusReactActivityBase;

public class NotificacionesReactActivity extends IdoctusReactActivityBase {
    @Override
    protected String getMainComponentName() {
        return "Notificaciones";
    }
}
