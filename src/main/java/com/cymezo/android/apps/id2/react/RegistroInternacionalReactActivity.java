/*
 * Hosts "RegistroMedicoInternacional" with domain "INT", sharing its component with the Colombia
 * screen, which passes "CO" instead.
 */
package com.cymezo.android.apps.id2.react;

public class RegistroInternacionalReactActivity extends IdoctusReactActivityBase {
    public RegistroInternacionalReactActivity() {
        super();
        this.domain = "INT";
    }

    @Override
    protected String getMainComponentName() {
        return "RegistroMedicoInternacional";
    }
}
