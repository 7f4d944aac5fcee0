/*
 * Shows a text passed by the launching Intent under a fixed "ver más" toolbar title and reports
 * screen traces built from the caller's screen path. The Intent must carry extras with "texto" and
 * "screen". onCreate traces creation and onResume traces each showing. The toolbar home button
 * goes back.
 */
package com.cymezo.core.idoctus.views.comun;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

public class ShowDisclaimerActvity extends IdoctusActivity{

	protected static final String TAG = "ShowDisclaimerActvity";

	private static final String trazaVerMas = "/Ver mas";

	String screen = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() returns null for an Intent with no extras, and this chained call would then
		// throw.
		String texto = getIntent().getExtras().getString("texto");
		screen=getIntent().getExtras().getString("screen");

		setContentView(R.layout.activity_disclaimer);

		this.initializeToolbar();

		this.setTitleToolbar(getResources().getString(R.string.ID_3813_ver_mas));
		TextView txt = (TextView) this.findViewById(R.id.txt_info);
		txt.setText(texto);

		// With screen "/Inicio" this sends "/Inicio/Ver mas/Creada"; a missing "screen" extra
		// yields the prefix "null".
		sendTrazaScreen(screen + trazaVerMas + "/Creada", null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on every resume, so returning to this screen traces "/Mostrada" again while
		// "/Creada" is sent once per creation.
		sendTrazaScreen(screen + trazaVerMas + "/Mostrada", null);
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
