package com.cymezo.android.apps.idoctus.gtam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cymezo.core.idoctus.tools.IdoctusActivity;

public class GtamWelcomeActivity extends IdoctusActivity {

	Button closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_gtam);

		// Buscamos la referencia al botón de aceptar
		closeButton = (Button)findViewById(R.id.button_cerrar);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		/**
		 * Guardamos que se ha visto la welcome
		 */
		// Obtenemos datos de la preferences
		SharedPreferences preferences = this.getSharedPreferences("appPreferences", Context.MODE_PRIVATE);
		// gtamWellcomeSeen is a counter, not a flag: it starts at 0 and every onCreate adds one,
		// including each time the activity is recreated.
		int wellcomeSeen = preferences.getInt("gtamWellcomeSeen", 0);


		// Actualizamos datos en las preferences
		SharedPreferences.Editor editor;
		editor = preferences.edit();
		editor.putInt("gtamWellcomeSeen", (wellcomeSeen + 1));

		// commit writes synchronously on the calling thread, so the new count is stored before
		// onCreate returns.
		editor.commit();
	}

}
