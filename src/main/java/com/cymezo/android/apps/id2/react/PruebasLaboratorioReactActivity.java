/*
 * Hosts the "PruebasDiagnosticasHome" React Native component with base launch props and no domain.
 */
package com.cymezo.android.apps.id2.react;

public class PruebasLaboratorioReactActivity extends IdoctusReactActivityBase {
    @Override
    protected String getMainComponentName() {
        return "PruebasDiagnosticasHome";
    }
}
