/*
 * Lets a user type a number and hands it back as the activity result. Select parses it, rounds it
 * to two decimals and puts it under the three result keys that MainActivity also writes; Cancel
 * returns RESULT_CANCELED. Invalid input only shows a toast and keeps the screen open, and both
 * buttons hide the keyboard before finishing.
 */
package com.taldedor.android.threeways.stwidoctus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Simula una calculadora externa: devuelve como resultado el valor introducido.
 */
public class SimulacionCalculadoraExternaActivity extends AppCompatActivity {

    //Debugeo
    private static final String TAG = "SimulacionCalculadoraEx";
    private static final boolean D = false;


    //Ligadura en el layout xml
    private EditText valorRecogido;
    private Button btnSeleccionar;
    private Button btnCancelar;

    /**
     * Listeners de los botones para lanzar el intent correspondiente
     */

    View.OnClickListener listenerCancelar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = SimulacionCalculadoraExternaActivity.this.getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    };

    View.OnClickListener listenerSeleccionar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String valor = valorRecogido.getText().toString();
            Float calculo = null;

            try {
                calculo = Float.parseFloat(valor);
                // Math.round on a float returns an int, so the cast back to float keeps the
                // division by 100 from truncating: 3.14159 gives 314.159, rounds to 314, and ends
                // as 3.14.
                calculo = (float) Math.round(calculo * 100) / 100;
            } catch (NullPointerException | NumberFormatException err) {
            }

            // Empty or non-numeric text makes parseFloat throw, which leaves calculo null.
            if (calculo == null) {
                Toast.makeText(SimulacionCalculadoraExternaActivity.this,
                        getString(R.string.stw_simucalc_err), Toast.LENGTH_LONG).show();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = SimulacionCalculadoraExternaActivity.this.getCurrentFocus();
                if (view != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent returnIntent = new Intent();
                // The same value goes under every key: a float for stw.mdrd4.result and a
                // truncated int for the other two, so 7.89 is sent both as 7.89 and as 7.
                returnIntent.putExtra("stw.mdrd4.result", calculo);
                returnIntent.putExtra("stw.childpugh.result", calculo.intValue());
                returnIntent.putExtra("stw.meld.result", calculo.intValue());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulacion_calculadora_externa);

        //Controles instanciados desde el layout xml:
        valorRecogido = (EditText) findViewById(R.id.stw_simucalc_editText);
        btnSeleccionar = (Button) findViewById(R.id.stw_simucalc_btnSeleccionar);
        btnCancelar = (Button) findViewById(R.id.stw_simucalc_btnCancelar);

        // Listeners are attached only after the views are looked up, since the select handler
        // reads valorRecogido.
        btnSeleccionar.setOnClickListener(listenerSeleccionar);
        btnCancelar.setOnClickListener(listenerCancelar);
    }
}
