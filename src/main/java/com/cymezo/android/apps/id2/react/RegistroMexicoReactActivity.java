/*
 * Hosts "RegistroMedicoMexico" with no domain set, so no domain launch prop is sent.
 */
package com.cymezo.android.apps.id2.react;

public class RegistroMexicoReactActivity extends IdoctusReactActivityBase {
    @Override
    protected String getMainComponentName() {
        return "RegistroMedicoMexico";
    }
}
