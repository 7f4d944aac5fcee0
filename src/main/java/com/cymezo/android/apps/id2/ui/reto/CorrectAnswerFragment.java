/*
 * Shows a challenge's explanation HTML in a WebView, adding the bibliography under a heading when
 * there is one. It lets the user rate the challenge when the challenge allows it, and offers
 * buttons to go back or to list more challenges of the same series. The id, explanation and
 * bibliography come from the fragment arguments, and the challenge itself is read from the local
 * database. Links tapped inside the WebView never load there: mail links start an email intent,
 * and every other URL goes to the app's URL dispatcher.
 */
package com.cymezo.android.apps.id2.ui.reto;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.reto.RetoDataSource;
import com.cymezo.android.apps.id2.model.entities.reto.Challenge;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

public class CorrectAnswerFragment extends IdoctusFragment {

    private String explanation;
    private String bibliografia;
    private WebView webview;
    private long retoId;
    private LinearLayout llValoracionReto;
    private RatingBar ratingBar;
    private Challenge reto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        setTitleToolbar(getResources().getString(R.string.ID_3000_titulo_controller));

        if (getArguments() != null) {
            // A missing id becomes -1. Without any arguments, retoId keeps its field default of 0
            // and reto stays null.
            retoId = getArguments().getLong("retoId", -1);
            explanation = getArguments().getString("explanation", "");
            bibliografia = getArguments().getString("bibliografia", "");

            RetoDataSource retoDataSource = new RetoDataSource(getActivity());
            retoDataSource.open();
            // The stored id is a long, but the lookup takes an int, so it is narrowed here.
            reto = retoDataSource.getRetoByID((int)retoId);
            retoDataSource.close();
        }

        View rootView = inflater.inflate(R.layout.correct_answer, container, false);
        webview = (WebView) rootView.findViewById(R.id
                .webview);
        llValoracionReto = (LinearLayout) rootView.findViewById(R.id.llValoracionReto);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);

        ImageView imgCheck = (ImageView) rootView.findViewById(R.id.img_check);
        Button btnAceptar = (Button)rootView.findViewById(R.id.boton_ok);
        Button btnVerMasRetos = (Button)rootView.findViewById(R.id.btnVerMasRetos);

        String datosWebview = explanation;
        // With an empty bibliography the page is the bare explanation. Otherwise a heading and the
        // bibliography HTML are appended after a line break.
        if (bibliografia != null && !bibliografia.isEmpty()) {
            datosWebview += "<br /><h4>" + getResources().getString(R.string.ID_2820_bibliografia) + "</h4>" + bibliografia;
        }

        // Tapping the check icon pops the back stack, the same as the accept button.
        imgCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For a "mailto:" link, the address is the text after the seven-character prefix
                // and is passed as the single recipient of a send intent. Returning true stops the
                // WebView from handling the link itself.
                if (url.startsWith("mailto:")) {
                    String correo = url.substring(7);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{correo});
                    startActivity(emailIntent);
                    return true;
                } else {
                    // Every non-mail URL also returns true, so the WebView page itself never
                    // navigates away.
                    navigation.goIdoctusUrlDispatcher(url, getResources().getString(R.string.ID_3000_titulo_controller));
                    return true;
                }
            }
        });
        // The HTML is loaded from the string with no base URL, as UTF-8.
        webview.loadDataWithBaseURL(null, datosWebview, "text/html; charset=utf-8", "UTF-8", null);

        // The rating row is only shown when the challenge was found and reports that rating is
        // allowed; otherwise the whole row is hidden.
        if (reto != null && reto.mostrarValoracion()) {
            // The stored rating is set before the listener is attached, so this initial value is
            // not written back to the database.
            ratingBar.setRating((float) reto.getValoracionUsuario());
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Each rating change is saved at once under retoId, opening and closing a new
                    // data source every time.
                    RetoDataSource dataSource = new RetoDataSource(getActivity());
                    dataSource.open();
                    dataSource.updateValoracionUsuario(retoId, rating);
                    dataSource.close();
                }
            });
        }
        else{
            llValoracionReto.setVisibility(View.GONE);
        }
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        btnVerMasRetos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is only visible when reto is non-null and belongs to a series (see
                // below), so reto can be dereferenced here. The current challenge's id is passed
                // along with its series id.
                RetoModule.openListadoRetosWithSerie(getContext(), callbackNavigation, reto.getSerieId(), reto.getId());
            }
        });

        // The challenge counts as part of a series only if an id was given, the challenge was
        // found, and it lists at least one series.
        boolean pertenceSerie = false;
        if (retoId != -1 && reto != null) {
            if (reto.getSeries().size() > 0){
                pertenceSerie = true;
            }
        }
        if (!pertenceSerie){
            btnVerMasRetos.setVisibility(View.GONE);
        }

        return rootView;
    }
}
