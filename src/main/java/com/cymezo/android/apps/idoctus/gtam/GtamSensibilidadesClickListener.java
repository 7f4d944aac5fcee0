/*
 * Click handler bound to a GtamHomeFragment. It sends that fragment's antimicrobial-sensitivities
 * tracking event, then has the fragment's navigation dispatch a fixed idoctus URL with a title,
 * the module name and "portrait".
 */
package com.cymezo.android.apps.idoctus.gtam;

import android.view.View;

class GtamSensibilidadesClickListener implements View.OnClickListener {

    final GtamHomeFragment gtamHomeFragment;

    GtamSensibilidadesClickListener(GtamHomeFragment gtamHomeFragment) {
        this.gtamHomeFragment = gtamHomeFragment;
    }

    @Override
    public void onClick(View v) {
        gtamHomeFragment.sendTrazaEvent("/Gtam/Home/Evento/SensibilidadesAntimicrobianas", null);
        gtamHomeFragment.navigation.goIdoctusUrlDispatcher(
                "idoctus://herramientas/280",
                "Sensibilidades Antimicrobianas",
                GtamPreferences.MODULE_NAME,
                "portrait");
    }
}
