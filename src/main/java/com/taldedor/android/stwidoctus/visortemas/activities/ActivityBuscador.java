/*
 * Hosts the viewer's search screens in a single container and picks the first search fragment from
 * the intent extras. In order, onCreate chooses: a type-specific search when a positive
 * content-type id is given (pathologies when there are no extras), else a global search for a
 * knowledge area, else a search within a navigation index, else an unfiltered global search. After
 * that, showBuscador swaps fragments through the back stack. showContenido hands off to
 * NavigatorVisorTemas with the current context.
 */
package com.taldedor.android.stwidoctus.visortemas.activities;

import android.os.Bundle;
import android.view.View;

import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentBase;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentBuscadorGlobal;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentBuscadorParticular;
import com.taldedor.android.stwidoctus.visortemas.tools.NavigatorVisorTemas;

public class ActivityBuscador extends ActivityBase implements NavegadorContenidos {
    private static final String TAG = "ActivityBuscador";
    private static final boolean D = false;
    /* Parámetros */
    public static final String ARG_ID_AREA_DE_CONOCIMIENTO = "vt_id_area_conocimiento_show";
    public static final String ARG_ID_INDICE_NAVEGACION = "vt_id_indice_navegacion_show";
    /* Estado */
    private TIPO_CONTENIDO tipoContenido = null;
    private Long idAreaConocimiento = null;
    private Long idIndiceNavegacion = null;

    /**
     * Opens the viewer home in the same database context and then finishes, so pressing back does
     * not return to this search.
     */
    private View.OnClickListener listenerUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NavigatorVisorTemas navigator = new NavigatorVisorTemas(ActivityBuscador.this);
            navigator.setContextoDB(contextoDB)
                    .showHome();

            // Tras ir a la home cerramos esta activity
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // -999 marks a missing key; only positive ids create a type, so 0 or negative ids
            // leave tipoContenido null.
            int idTipoContenido = bundle.getInt(ARG_TIPO_CONTENIDO_ID, -999);
            if (idTipoContenido>0) {
                // Reads the key again without a default; it exists here, so the value equals
                // idTipoContenido.
                tipoContenido=TIPO_CONTENIDO.newInstance(bundle.getInt(ARG_TIPO_CONTENIDO_ID));
            }

            // Ids of 0 or less count as absent and leave the field null; the same rule applies to
            // the index id below.
            long tmpIdAreaConocimiento = bundle.getLong(ARG_ID_AREA_DE_CONOCIMIENTO, -1);
            if (tmpIdAreaConocimiento > 0) {
                idAreaConocimiento = tmpIdAreaConocimiento;
            }

            long tmpIdIndiceNavegacion = bundle.getLong(ARG_ID_INDICE_NAVEGACION, -1);
            if (tmpIdIndiceNavegacion > 0) {
                idIndiceNavegacion = tmpIdIndiceNavegacion;
            }
        } else {
            // With no extras at all, the search opens on pathologies.
            tipoContenido = TIPO_CONTENIDO.PATOLOGIA;
        }

        // On recreation the fragment manager restores the previous fragment.
        if (savedInstanceState != null) {
            return;
        }

        if (tipoContenido != null) {
            FragmentBuscadorParticular fragment = FragmentBuscadorParticular.newInstance(tipoContenido.getId(), false, null, false, null, false);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        } else {
            FragmentBase fragment=null;
            // The area wins over the index when both are set; for example, area 5 and index 9 give
            // the global search filtered by area 5.
            if (idAreaConocimiento != null) {
                fragment=FragmentBuscadorGlobal.newInstanceForArea(idAreaConocimiento); // Filtrado por un area determinada
            } else if (idIndiceNavegacion != null) {
                fragment=FragmentBuscadorParticular.newInstanceForIndice(idIndiceNavegacion); // Filtrado por un subíndice
            } else {
                fragment=FragmentBuscadorGlobal.newInstance(false, null, true);
            }
            // The first fragment is added without addToBackStack, so pressing back from it closes
            // the activity.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void showContenido(TIPO_CONTENIDO tipoContenido, long id) {
        NavigatorVisorTemas navigator = new NavigatorVisorTemas(this);
        navigator.setContextoDB(contextoDB)
                .showContenido(tipoContenido, id);
    }

    @Override
    public void showBuscador(TIPO_CONTENIDO tipoContenido, boolean verTransicion, Long idAreaEntrada, boolean isDialog) {
        // A null type gives the global search. INDICE_NAVEGACION reuses idAreaEntrada as the index
        // id. Any other type gives that type's own search.
        FragmentBase newFragment=null;
        if (tipoContenido==null) { // Buscadores genéricos
            newFragment=FragmentBuscadorGlobal.newInstance(verTransicion, idAreaEntrada, isDialog);
        } else if (tipoContenido==TIPO_CONTENIDO.INDICE_NAVEGACION) { // Índices temáticos
            newFragment=FragmentBuscadorParticular.newInstanceForIndice(idAreaEntrada);
        } else {
            newFragment=FragmentBuscadorParticular.newInstance(tipoContenido.getId(), verTransicion, idAreaEntrada, false, null, isDialog);
        }
        // Each replacement goes onto the back stack, so pressing back returns to the previous
        // search fragment.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.container, newFragment).commit();
    }
}
