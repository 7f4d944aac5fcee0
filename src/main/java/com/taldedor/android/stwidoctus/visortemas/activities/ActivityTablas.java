/*
 * Shows one table screen by hosting a FragmentTabla built from the intent extras: the content id
 * plus the origin content type, content id and section id. Each value stays 0 when no extras are
 * present.
 */
package com.taldedor.android.stwidoctus.visortemas.activities;

import android.os.Bundle;

import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.fragments.FragmentTabla;

public class ActivityTablas extends ActivityBase {

    // Debugging
    private static final String TAG = "ActivityTablas";
    private static final boolean D = false;

    private long contenidoId = 0;
    private int tipoContenidoOrigen = 0;
    private long contenidoIdOrigen = 0;
    private long seccionIdOrigen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablas);

        final Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            contenidoId = arguments.getLong("vt_contenidoId");
            tipoContenidoOrigen = arguments.getInt("vt_tipoContenidoId");
            contenidoIdOrigen = arguments.getLong("vt_contenidoIdOrigen");
            seccionIdOrigen = arguments.getLong("vt_seccionIdOrigen");
        }

        final FragmentTabla nuevo = FragmentTabla.newInstance(contenidoId, seccionIdOrigen, tipoContenidoOrigen, contenidoIdOrigen);

        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null)
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, nuevo)
                .commit();
    }

}
