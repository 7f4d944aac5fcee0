/*
 * Hosts a topic's index or its sections in a single container and implements the navigation
 * callbacks its fragments call. onCreate reads the content id, an optional section id and the
 * content type from the extras; when only a section is given, it looks up the owning topic in the
 * sections database. Section navigation replaces the container fragment and may push it onto the
 * back stack. getSeccionIdShowing reads the id from whichever fragment is current, and back first
 * closes a modal or steps back inside a section before falling back to the default behavior.
 */
package com.taldedor.android.stwidoctus.visortemas.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDContenidosAdapter;
import com.taldedor.android.stwidoctus.visortemas.datamanager.BDSeccionesAdapter;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentBase;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentIndiceTema;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentSeccionTema;

public class ActivityTemas extends ActivityBase implements NavegadorArbolSecciones {

    // Debugging
    private static final String TAG = "ActivityPatologias";
    private static final boolean D = false;

    private TextView tituloActionBar;

    /**
     * Topic whose index and sections are shown. It stays 0 until set from the extras or the
     * section lookup.
     */
    private long contenidoId = 0;
    private TIPO_CONTENIDO tipoContenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity);

        long seccionId = 0;
        final Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            contenidoId = arguments.getLong("vt_contenidoId");
            seccionId = arguments.getLong("vt_seccionId", 0);
            // The content type falls back to the pathology id when the extra is missing.
            tipoContenido = TIPO_CONTENIDO.newInstance(arguments.getInt("vt_tipoContenidoId", TIPO_CONTENIDO.PATOLOGIA.getId()));

            // Example: seccionId 42 with contenidoId 0 resolves the topic through
            // findTemaDeSeccion(42), so a section can be opened without knowing its topic.
            if (seccionId > 0 && contenidoId < 1) {
                final BDSeccionesAdapter secAdapter = new BDSeccionesAdapter(this, contextoDB);
                secAdapter.open();
                contenidoId = secAdapter.findTemaDeSeccion(seccionId);
                secAdapter.close();
            }
        }

        tituloActionBar = (TextView) findViewById(R.id.action_title);

        // Runs only on a fresh start. A section id of 1 or more opens that section directly;
        // otherwise the topic index for the content type is shown.
        if (savedInstanceState == null)
        if (seccionId >= 1) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, FragmentSeccionTema.newInstance(contenidoId, seccionId))
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, FragmentIndiceTema.newInstance(tipoContenido.getId(), contenidoId))
                    .commit();
        }
    }

    @Override
    public void showSeccion(long idSeccion) {
        showSeccion(idSeccion, true);
    }

    @Override
    public void showSeccion(long idSeccion, Boolean saveHistory) {
        final FragmentSeccionTema nuevo = FragmentSeccionTema.newInstance(contenidoId, idSeccion);

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, nuevo);
        if (saveHistory) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }


    @Override
    public void executeBack(Long seccionId) {
        if (seccionId == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, FragmentIndiceTema.newInstance(tipoContenido.getId(), contenidoId))
                    .commit();
        } else {
            final FragmentSeccionTema nuevo = FragmentSeccionTema.newInstance(contenidoId, seccionId);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, nuevo)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void ponerNombreTemaActionBar(Long contenidoId, TextView campoNombreActionBar) {
        // se usa el tema que se está mostrando, no el parámetro
        final LoaderNombreTema nombreOrigen = new LoaderNombreTema(this, this.contenidoId, campoNombreActionBar);
        nombreOrigen.execute();
    }

    @Override
    public int getResIdTituloActionBar() {
        return tipoContenido.getIdTitleActionBar();
    }

    @Override
    public long getContenidoIdShowing() {
        return contenidoId;
    }

    @Override
    public long getSeccionIdShowing() {
        // Returns an id only when a FragmentSeccionTema is in the container, and 0 when the index
        // or nothing is shown.
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment instanceof FragmentSeccionTema) {
            final FragmentSeccionTema fst = (FragmentSeccionTema) currentFragment;
            return fst.getIdSeccion();
        }

        return 0;
    }

    @Override
    public int getTipoContenidoShowing() {
        return tipoContenido.getId();
    }


    @Override
    public void onBackPressed() {
        // cierra el modal abierto o retrocede dentro de la sección antes de salir
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The modal is checked before the section's own history, so one press closes only the
        // modal. The default back, which pops the fragment back stack or finishes, runs only when
        // neither applies.
        if (currentFragment != null && currentFragment instanceof FragmentBase) {
            final FragmentBase base = (FragmentBase) currentFragment;
            if (base.isModalOpened()) {
                base.closeModal();
                return;
            }
            if (currentFragment instanceof FragmentSeccionTema) {
                final FragmentSeccionTema seccionTema = (FragmentSeccionTema) currentFragment;

                if (seccionTema.canGoBack()) {
                    seccionTema.goBack();
                    return;
                }
            }
        }

        super.onBackPressed();
    }

    /**
     * Loads the topic title from the activity's database context on a background thread and writes
     * it into the given field, skipping a null field. setSelected(true) is applied after the text
     * is set.
     */
    private class LoaderNombreTema extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final long idTema;
        private final TextView campo;

        public LoaderNombreTema(Context context, long idTema, TextView campo) {
            this.context = context;
            this.idTema = idTema;
            this.campo = campo;
        }

        @Override
        protected String doInBackground(Void... params) {
            final BDContenidosAdapter contenidosAdapter = new BDContenidosAdapter(context, contextoDB);
            contenidosAdapter.open();
            String nombre = contenidosAdapter.findTitulo(idTema);
            contenidosAdapter.close();

            return nombre;
        }

        @Override
        protected void onPostExecute(String patolocigaNombre) {
            super.onPostExecute(patolocigaNombre);
            if (campo != null) {
                campo.setText(patolocigaNombre);
                campo.setSelected(true);
            }
        }
    }

}
