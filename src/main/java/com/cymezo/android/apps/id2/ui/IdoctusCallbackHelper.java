/*
 * Turns action strings into screens, shown either as fragments in the R.id.container slot or as
 * separate module activities. For "idoctus" actions, loadAccion finds the PANTALLAS entry whose
 * string resource equals the action. It handles openUrl and tag-filtered challenge list actions
 * before any access check. It then checks zone access and either shows the fragment or launches a
 * module activity. The kcvih, idp and semi schemes open other apps by package name. The
 * two-argument loadAccion keeps a back stack entry and loadAccionClean does not; neither finishes
 * the activity.
 */
package com.cymezo.android.apps.id2.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.enums.PANTALLAS;
import com.cymezo.android.apps.id2.enums.VT_CONTEXTOS;
import com.cymezo.android.apps.id2.ui.reto.RetoModule;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusActivity;
import com.cymezo.core.idoctus.tools.IdoctusCallback;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;

/**
 * Permite comunicar las actividades con los fragments que contienen
 */
public class IdoctusCallbackHelper extends IdoctusActivity implements IdoctusCallback{

    public IdoctusCallbackHelper() {
    }

    /**
     * Método genérico para cargar un nuevo fragment en el {@link R.id#container}
     * @param fragment fragment a cargar
     */
    @Override
    public void loadFragment(Fragment fragment){

        // Replaces the current container fragment if there is one, otherwise adds it, and always
        // pushes a back stack entry. commitAllowingStateLoss avoids an exception after
        // onSaveInstanceState, but the transaction can be lost on restore.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null){
            transaction.replace(R.id.container, fragment);
        } else  {
            transaction.add(R.id.container, fragment);
        }
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

    }

    /**
     * isFinish only affects the module-activity branches, finishing this activity after the
     * launch; isBacktrackable only affects the fragment branch. An action that matches no branch
     * does nothing.
     */
    public void loadAccion(String accion, Bundle datos, boolean isFinish, boolean isBacktrackable) {

        //Si es de plataforma idoctus
        if (accion.toLowerCase().startsWith("idoctus")) {
            PANTALLAS pantalla = null;
            int zoneName = 0;
            for (PANTALLAS item: PANTALLAS.values()) {
                String texto = getResources().getString(item.getIdTextAccion());
                if (texto.equals(accion)) {
                    pantalla = item;
                    // A zoneName of 0 marks a screen with no zone restriction; see the access
                    // check below.
                    zoneName = item.getIdZonaName();
                    break;
                }
            }

            Fragment fragment = null;
            if (pantalla != null) {
                fragment = pantalla.getInstance();
            }

            String urlToOpen = accion;
            // These two actions return before the access check, so they open even without zone
            // access; note openUrl is a prefix test while etiqueta is a contains test.
            if (accion.startsWith("idoctus://action=openUrl")) {
                navigation.goIdoctusUrlDispatcher(urlToOpen);
                return;

            } else if (accion.contains("idoctus://retos/etiqueta")) {
                // Needs a non-null datos; a missing "filterIds" key yields 0 from Bundle.getLong.
                Long filterId = datos.getLong("filterIds");
                String listTitle = datos.getString("title");
                RetoModule.openListadoRetosWithEtiqueta(this,this, filterId, listTitle);
                return;
            }

            // For example, zoneName 0 grants access at once; otherwise the zone's name string is
            // looked up, and only the code 1 counts as access.
            boolean acceso = zoneName == 0 || (SettingsConstants.getAccesoZonaCodigo(this, getResources().getString(zoneName)) == 1);
            if(acceso) {
                //Verificar si tiene ID para modulos nuevos
                if(fragment != null) {
                    // Arguments are set only when datos is given; otherwise the fragment keeps
                    // whatever getInstance gave it.
                    if(datos != null)
                        fragment.setArguments(datos);

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (getSupportFragmentManager().findFragmentById(R.id.container) != null){
                        transaction.replace(R.id.container, fragment);
                    } else  {
                        transaction.add(R.id.container, fragment);
                    }

                    // Without a back stack entry, back leaves the activity instead of returning to
                    // the previous fragment.
                    if(isBacktrackable)
                        transaction.addToBackStack(null);

                    transaction.commitAllowingStateLoss();
                }else if(accion.equals("idoctus://covid/home")) {//Puede ser incluido en los modulos nuevos

                    // Actions that have no PANTALLAS entry but are listed here open their own
                    // module activity instead of a fragment.
                    navigation.goModuloCovidActivity();
                    if(isFinish){
                        finish();
                    }

                }else if(accion.equals("idoctus://acne")) {//Puede ser incluido en los modulos nuevos

                    navigation.goModuloAcneActivity();
                    if(isFinish){
                        finish();
                    }

                }else if(accion.equals("idoctus://vacunas")) {//Puede ser incluido en los modulos nuevos

                    navigation.goModuloVacunasActivity();
                    if(isFinish){
                        finish();
                    }

                }else if(accion.equals("idoctus://vacunas/patologias")) {//Puede ser incluido en los modulos nuevos
                    // Opens the topic viewer with the VACUNAS database context, listing content of
                    // type PATOLOGIA.
                    new NavigatorVisorTemas(this).setContextoDB(VT_CONTEXTOS.VACUNAS).showListaDeContenidosDeTipo(TIPO_CONTENIDO.PATOLOGIA);
                    if(isFinish){
                        finish();
                    }

                }else if(accion.equals("idoctus://gtam")) {//Puede ser incluido en los modulos nuevos

                    navigation.goModuloGtamActivity();
                    if(isFinish){
                        finish();
                    }

                }else if(accion.equals("idoctus://pruebasLaboratorio/inicio")) {//Nuevo modulo de pruebas de laboratorio

                    navigation.goModuloPruebasLaboratorio();
                    if(isFinish){
                        finish();
                    }

                }
            }else{
                // Shown only when the zone check fails; a failed lookup never reaches the fragment
                // or module branches.
                Utils.alerta(R.string.ID_0000_mensaje_sin_acceso, this);
            }
        } else if (accion.startsWith("kcvih://")) {
            // These schemes ignore datos and the two flags, and only launch the named package.
            Utils.openAPP(this, "com.cymezo.android.apps.idoctus.kcentervih");

        } else if (accion.startsWith("idp://")) {
            Utils.openAPP(this, "com.cymezo.android.apps.idoctus.pediatrico");

        }  else if (accion.startsWith("semi://")) {
            Utils.openAPP(this, "com.taldedor.android.stwidoctus.idoctussemi");

        }
    }

    public void loadAccionClean(String accion, Bundle datos) {
        // Same routing, with no back stack entry for a fragment and no finish.
        loadAccion(accion, datos, false, false);
    }

    @Override
    public void loadAccion(String accion, Bundle datos) {
        // The default route keeps a back stack entry for fragments.
        loadAccion(accion, datos, false, true);
    }
}
