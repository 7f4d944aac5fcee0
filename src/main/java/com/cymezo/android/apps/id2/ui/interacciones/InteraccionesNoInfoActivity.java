/*
 * Shows a fixed message saying there is no interaction data, worded by the country passed in the
 * intent. "ES" gets the no-interactions text and any other value gets the
 * no-info-for-this-medication text. The optional "modulo" extra applies that module's style, and
 * the toolbar back arrow returns to the previous screen.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

public class InteraccionesNoInfoActivity extends IdoctusActivity {
    protected static final String TAG = "InteraccionesNoInfoActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "pais" extra must be present; below it is compared case-sensitively with "ES".
        String pais = getIntent().getExtras().getString("pais");


        setContentView(R.layout.interacciones_no_info);

        initializeToolbar();
        String title = getResources().getString(R.string.ID_3400_titulo_controller);
        setTitleToolbar(title);

        modulo = getIntent().getStringExtra("modulo");
        if (modulo != null) {
            setModuleStyle(modulo, false);
        }

        TextView txtInfo = (TextView) findViewById(R.id.txt_info);
        if (pais.equals("ES"))  {
            txtInfo.setText(R.string.ID_3500_sin_interacciones);
        }else {
            txtInfo.setText(R.string.ID_3500_no_hay_info_para_este_med);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
