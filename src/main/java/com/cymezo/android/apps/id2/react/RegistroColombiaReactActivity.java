/*
 * Hosts "RegistroMedicoInternacional" with domain "CO"; that prop alone sets it apart from the
 * international registration screen.
 */
package com.cymezo.android.apps.id2.react;

public class RegistroColombiaReactActivity extends IdoctusReactActivityBase {
    public RegistroColombiaReactActivity() {
        super();
        this.domain = "CO";
    }

    @Override
    protected String getMainComponentName() {
        return "RegistroMedicoInternacional";
    }
}
