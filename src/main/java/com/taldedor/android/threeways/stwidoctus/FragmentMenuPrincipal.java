/*
 * Builds the main menu as one button per CALCULADORA constant that can produce a fragment, and
 * routes each click to the hosting activity's navigation. Each button carries its constant's
 * ordinal as its tag. A single shared listener turns the tag back into the constant and calls
 * navegarA, with no section, on the STWActivityCallback captured in onAttach.
 */
package com.taldedor.android.threeways.stwidoctus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.taldedor.android.threeways.stwidoctus.enumeraciones.CALCULADORA;
import com.taldedor.android.threeways.stwidoctus.tools.STWActivityCallback;

public class FragmentMenuPrincipal extends Fragment {

    //Debugeo
    private static final String TAG = "FragmentMenuPrincipal";
    private static final boolean D = false;


    private STWActivityCallback callbackNavigation;

    /**
     * Listener de click generico para los botones que instancian las calculadoras
     */
    private View.OnClickListener listenerLaunchCalculadora = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag is the ordinal set in onCreateView, so a button for the third constant
                // holds 2 and values()[2] returns that constant; a missing tag or an absent
                // callback ends in the catch, and the click does nothing.
                int idTag = (Integer) v.getTag();
                CALCULADORA calculadora = CALCULADORA.values()[idTag];
                callbackNavigation.navegarA(calculadora, null);
            } catch (Exception e) {
                return;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement STWActivityCallback; if it does not, the cast failure is
            // swallowed and the field stays null.
            callbackNavigation = (STWActivityCallback) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View vMain = inflater.inflate(R.layout.fragment_menu_principal, container, false);
        LinearLayout container_launch_buttons = (LinearLayout) vMain.findViewById(R.id.container_launch_buttons);

        for (CALCULADORA calculadora : CALCULADORA.values()) {
            // getInstance(null) doubles as a filter: constants that return null get no button.
            if (calculadora.getInstance(null) != null) {
                Button btnLaunchCalc = (Button) inflater.inflate(R.layout.boton_launch_calculadora, container_launch_buttons, false);
                btnLaunchCalc.setText(calculadora.getNombre(getActivity()));
                btnLaunchCalc.setTag(calculadora.ordinal());
                btnLaunchCalc.setOnClickListener(listenerLaunchCalculadora);
                container_launch_buttons.addView(btnLaunchCalc);
            }
        }

        return vMain;
    }
}
