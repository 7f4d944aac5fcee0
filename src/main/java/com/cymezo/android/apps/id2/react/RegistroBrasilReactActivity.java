/*
 * Hosts "RegistroMedicoBrasil" and sets domain to "BR" in the constructor, so the base sends it as
 * a launch prop.
 */
package com.cymezo.android.apps.id2.react;

public class RegistroBrasilReactActivity extends IdoctusReactActivityBase {
    public RegistroBrasilReactActivity() {
        super();
        this.domain = "BR";
    }

    @Override
    protected String getMainComponentName() {
        return "RegistroMedicoBrasil";
    }
}
