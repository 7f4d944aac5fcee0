/*
 * Shows one challenge question with its author, images, rating and answer rows. It picks the
 * challenge from the "retoID" argument, or the latest stored one when that is 0, and reads it from
 * the local database. Only when the record is missing does it ask the REST source to fetch it,
 * then waits for a broadcast that reports success or error. Once loaded, setDatafromChallenge
 * fills the views; tapping an answer shows feedback and posts the choice to the server, the
 * statistics button toggles hidden percentages, and the menu shares a shortened question with a
 * public link. The fields reto and challengeID are shared by onCreate, the receiver, the loader
 * and the click handlers, and the views must be bound in onCreateView before anything fills them.
 */
package com.cymezo.android.apps.id2.ui.reto;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.reto.RetoDataSource;
import com.cymezo.android.apps.id2.model.entities.reto.Challenge;
import com.cymezo.android.apps.id2.model.entities.reto.ChallengeAnswer;
import com.cymezo.android.apps.id2.model.rest.RestRetoSource;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.ShareUtils;
import com.cymezo.core.idoctus.common.utils.TooltipUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetoFragment extends IdoctusFragment implements View.OnClickListener {

    protected static final String TAG = "RetoFragment";

    private BannerView banner;

    private Button btnEstadisticas, btnMasRetos;
    private ImageView imagenReto, imagenAutor,fondoCirclePuntuacion;
    private TextView questionReto, txtPuntuacion, nombreAutor, especialidadAutor;
    private LinearLayout llValoracion, conteinerRespuestas;
    /**
     * The challenge on screen. It stays null until it is found locally or loaded, and the click
     * and share handlers return early while it is null.
     */
    private Challenge reto;
    /**
     * 0 means "show the latest stored challenge". setDatafromChallenge later replaces it with the
     * loaded record's id.
     */
    private int challengeID = 0;
    private RestRetoSource restReto;
    private LinearLayout rootViewIconWhatsApp;

    /**
     * Created only when a network fetch starts. The broadcast receiver dismisses it whichever
     * result arrives.
     */
    private ProgressDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so that setVariables can resolve the challenge. Missing
        // arguments give 0, which means the latest challenge.
        challengeID = getArguments() != null ? getArguments().getInt("retoID", 0) : 0;
        setVariables();
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the challenge in the local database, either the last stored one (whose id is then
     * adopted) or the one with challengeID. It puts the id and sponsored flag into the inherited
     * variables object that later tracking events send. Each branch opens and closes its own data
     * source.
     */
    private void setVariables() {
        if (challengeID == 0) {
            RetoDataSource ds = new RetoDataSource(getActivity());
            ds.open();
            reto = ds.getLastReto();
            ds.close();
            if (reto != null) {
                challengeID = reto.getId();
            }
        } else {
            RetoDataSource ds = new RetoDataSource(getActivity());
            ds.open();
            reto = ds.getRetoByID(challengeID);
            ds.close();
        }

        // When no record exists, reto is null and reading the sponsored flag throws after the id
        // is already stored. The empty catch leaves the flag unset.
        try {
            variables.put("id_reto", challengeID);
            variables.put("destacado", reto.getPatrocinado());
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu runs and adds the share item.
        setHasOptionsMenu(true);
        // Resets challengeID from the argument. An id adopted from the latest record in
        // setVariables therefore goes back to 0 when no argument was given, and getDataReto makes
        // the choice again.
        if (getArguments() != null) {
            challengeID = getArguments().getInt("retoID", 0);
        }
        View view = inflater.inflate(R.layout.reto_detail, container, false);
        setTitleToolbar(getResources().getString(R.string.ID_3000_titulo_controller));

        nombreAutor = view.findViewById(R.id.name_author);
        especialidadAutor = view.findViewById(R.id.speciality_author);
        questionReto = view.findViewById(R.id.question_reto);
        txtPuntuacion = view.findViewById(R.id.txtValoracion);
        conteinerRespuestas = view.findViewById(R.id.listadoRespuestas);
        btnEstadisticas = view.findViewById(R.id.btn_ver_estadisticas);
        btnMasRetos = view.findViewById(R.id.btn_ver_mas_retos);
        imagenReto = view.findViewById(R.id.img_reto);
        imagenAutor = view.findViewById(R.id.img_author);
        banner = view.findViewById(R.id.banner_view);
        llValoracion = view.findViewById(R.id.semicirclePuntuacion);
        fondoCirclePuntuacion = view.findViewById(R.id.bkgr_semicirclePuntuacion);

        // All these views route to this fragment's onClick, which tells them apart by object
        // identity.
        imagenReto.setOnClickListener(this);
        btnEstadisticas.setOnClickListener(this);
        btnMasRetos.setOnClickListener(this);
        nombreAutor.setOnClickListener(this);
        imagenAutor.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The REST source shares the fragment's irc client and reports its result as a broadcast.
        // That is why the receiver below is registered before getDataReto can start a request.
        restReto = new RestRetoSource(getActivity(), irc);
        // One receiver serves both the success and the error broadcast. It stays registered until
        // the view is destroyed, so a result that arrives while paused still closes the dialog.
        getActivity().registerReceiver(onRetoLoad, new IntentFilter("com.cymezo.android.apps.idoctus.RETO_OK"));
        getActivity().registerReceiver(onRetoLoad, new IntentFilter("com.cymezo.android.apps.idoctus.RETO_ERROR"));
        // May fill the views at once from the database, or start a fetch whose result arrives
        // later through onRetoLoad.
        getDataReto();

        // If the record was found locally, setDatafromChallenge has already set challengeID to its
        // id. While a fetch is pending, it still holds the argument value, possibly 0.
        HashMap<String, String> banners = new HashMap<>();
        banners.put("id_reto", String.valueOf(challengeID));
        getBanners(banner, "/RetoDeLaSemana", banners);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // One call removes the receiver for both actions, because the same instance was registered
        // twice. The exception from unregistering a receiver that was never registered is ignored.
        try {
            getActivity().unregisterReceiver(onRetoLoad);
        } catch (Exception ignored) {

        }
    }

    /**
     * Handles both fetch outcomes. It first dismisses the progress dialog; the catch covers the
     * case where no fetch created one.
     */
    BroadcastReceiver onRetoLoad = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }catch(Exception e){

            }
            // RETO_OK without a parcelable challenge shows the same connection alert as
            // RETO_ERROR.
            if (intent.getAction().equals("com.cymezo.android.apps.idoctus.RETO_OK")) {
                // The displayed record is re-read from the local database by the received id.
                reto = intent.getParcelableExtra("reto");
                if (reto != null) {
                    RetoDataSource ds = new RetoDataSource(getContext());
                    ds.open();
                    reto = ds.getRetoByID(reto.getId());
                    ds.close();
                    // Renders only after the re-read, so the views show the stored record and not
                    // the parcel.
                    setDatafromChallenge();
                } else {
                    Utils.alerta((R.string.ID_0010_no_se_pudo_acceder_al_contenido_por_falta_de_conexion), getActivity());
                }
            } else if (intent.getAction().equals("com.cymezo.android.apps.idoctus.RETO_ERROR")) {
                Utils.alerta((R.string.ID_0010_no_se_pudo_acceder_al_contenido_por_falta_de_conexion), getActivity());
            }
        }
    };

    /**
     * Loads local-first, with the same two branches as setVariables: latest when challengeID is 0,
     * otherwise by id. A found record is rendered immediately. A missing one triggers a fetch only
     * when online; otherwise a connection alert is shown. The data source stays open across both
     * branches and is closed at the end.
     */
    private void getDataReto() {

        RetoDataSource ds = new RetoDataSource(getActivity());
        ds.open();
        if (challengeID == 0) {
            reto = ds.getLastReto();
            if (reto != null) {
                setDatafromChallenge();
            } else {
                if (Utils.isOnline(getActivity())) {
                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(R.string.ID_0000_cargando);
                    dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
                    dialog.setIndeterminate(true);
                    // Not cancelable, so the dialog stays until the receiver dismisses it on
                    // RETO_OK or RETO_ERROR.
                    dialog.setCancelable(false);
                    dialog.onBackPressed();
                    dialog.show();
                    // Null parameters send no id, so the service chooses the challenge. The result
                    // comes back through onRetoLoad, not as a return value.
                    restReto.doRestChallengeByID(idoctusWS.getUrlWebService("/services/rest/retosemana/getReto.json"), null);
                } else {
                    Utils.alerta((R.string.ID_0010_no_se_pudo_acceder_al_contenido_por_falta_de_conexion), getActivity());
                }
            }
        } else {
            reto = ds.getRetoByID(challengeID);
            if (reto != null) {
                setDatafromChallenge();
            } else {
                if (Utils.isOnline(getActivity())) {
                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(R.string.ID_0000_cargando);
                    dialog.setMessage(getResources().getString(R.string.ID_0000_aguarde_por_favor));
                    dialog.setIndeterminate(true);
                    dialog.setCancelable(false);
                    dialog.onBackPressed();
                    dialog.show();
                    // The requested id is sent as a string parameter named "id".
                    RequestParams rq = new RequestParams();
                    rq.put("id", String.valueOf(challengeID));
                    restReto.doRestChallengeByID(idoctusWS.getUrlWebService("/services/rest/retosemana/getReto.json"), rq);
                } else {
                    Utils.alerta((R.string.ID_0010_no_se_pudo_acceder_al_contenido_por_falta_de_conexion), getActivity());
                }
            }
        }
        ds.close();
    }

    /**
     * Renders reto into the bound views, so reto must be non-null. It also sets challengeID so
     * that later tracking and the banner use the shown record's id.
     */
    private void setDatafromChallenge() {
        challengeID = reto.getId();
        if (reto.getAuthor() != null) {
            nombreAutor.setText(reto.getAuthor().getName());
            String especialidad = "";

            // The speciality line is the charge plus a newline, followed by the health center. A
            // charge that is null, empty or the literal "null" is dropped. For example, charge "A"
            // with center "B" shows "A\nB", and charge "null" shows just "B".
            if (reto.getAuthor().getCharge() == null) {
                especialidad = "";
            } else {
                if ((reto.getAuthor().getCharge().equals("")) || (reto.getAuthor().getCharge().equals("null"))) {
                    especialidad = "";
                } else {
                    especialidad = reto.getAuthor().getCharge() + "\n";
                }
            }
            especialidadAutor.setText(especialidad + reto.getAuthor().getHealthCenter());
            // The base64 photo is tried first and cut to a circle. If it is absent or does not
            // decode, the image URL is loaded with the same circle transform, and a load error
            // falls back to the default user drawable.
            if (reto.getAuthor().getFotoB64() != null && !reto.getAuthor().getFotoB64().isEmpty()) {
                Bitmap bitmap = Utils.decodeB64(reto.getAuthor().getFotoB64());
                if (bitmap != null) {
                    Bitmap myBitmap = new com.cymezo.core.idoctus.common.utils.CircleTransform().transform(bitmap);
                    imagenAutor.setImageBitmap(myBitmap);
                } else {
                    Picasso.with(getActivity())
                            .load(reto.getAuthor().getImageURL())
                            .transform(new com.cymezo.core.idoctus.common.utils.CircleTransform())
                            .into(imagenAutor, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.default_user)
                                            .transform(new com.cymezo.core.idoctus.common.utils.CircleTransform())
                                            .into(imagenAutor);
                                }
                            });
                }
            } else {
                Picasso.with(getActivity())
                        .load(reto.getAuthor().getImageURL())
                        .transform(new com.cymezo.core.idoctus.common.utils.CircleTransform())
                        .into(imagenAutor, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {
                                Picasso.with(getActivity())
                                        .load(R.drawable.default_user)
                                        .transform(new com.cymezo.core.idoctus.common.utils.CircleTransform())
                                        .into(imagenAutor);
                            }
                        });
            }
        }
        // The thumbnail is shown at once as a placeholder. The full image loaded by URL replaces
        // it, and the load error handler puts the thumbnail back.
        if (reto.getThumbnailImage() != null && !reto.getThumbnailImage().isEmpty()) {
            Bitmap bitmap = Utils.decodeB64(reto.getThumbnailImage());
            imagenReto.setImageBitmap(bitmap);
        }
        Picasso.with(getActivity())
                .load(reto.getImageURL())
                .fit()
                .centerCrop()
                .into(imagenReto, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        if (reto.getThumbnailImage() != null && !reto.getThumbnailImage().isEmpty()) {
                            Bitmap bitmap = Utils.decodeB64(reto.getThumbnailImage());
                            imagenReto.setImageBitmap(bitmap);
                        }
                    }
                });
        // The full question text may contain HTML markup, which is rendered rather than shown raw.
        questionReto.setText(Html.fromHtml(reto.getTextoPreguntaCompleto()));
        // Rows are appended to the container, and the statistics toggle later walks these
        // children.
        cargarListadoRespuestas();

        //pintar semicirculo
        try {
            RetoUtils.drawSemicircle(fondoCirclePuntuacion, getActivity());

            // Ratings are shown only when the challenge allows them and at least one rating
            // exists. Otherwise both the semicircle background and the rating box are hidden.
            boolean mostrarPuntuaciones = reto.mostrarValoracion() && reto.getCantidadValoraciones() > 0;

            if (mostrarPuntuaciones) {
                // The value is formatted with one decimal, the dot becomes a comma, and a star is
                // added. For example, 3.66 with a dot-printing locale becomes "3,7 ★".
                String valoracion = String.format("%.1f", reto.getValoracion()) + " \u2605";
                valoracion = valoracion.replace(".", ",");
                txtPuntuacion.setText(valoracion);
            } else {
                fondoCirclePuntuacion.setVisibility(View.GONE);
                llValoracion.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            LogIdoctus.w(TAG, "Error al pintar la caja de valoraciones del reto");
        }

        //ocultar el botón de más retos de la serie
        try {

            // The button that lists more challenges of the series is hidden when the series is
            // null or empty.
            if (reto.getSeries() == null || reto.getSeries().size() == 0) {
                btnMasRetos.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            LogIdoctus.w(TAG, "Error al ocultar el botón de ver más retos de la serie");
        }
    }

    /**
     * Builds one row per answer. Every row gets the same total, so each bar and percentage is
     * relative to all responses combined.
     */
    private void cargarListadoRespuestas() {
        List<ChallengeAnswer> respuestas = reto.getAnswers();
        int totalRespuestas = this.getNumeroTotalRespuestas(respuestas);
        for (ChallengeAnswer respuesta : respuestas) {
            conteinerRespuestas.addView(this.getRespuestaView(respuesta, true, totalRespuestas));
        }
    }

    /**
     * Sums the response counts of all answers. It returns 0 for an empty list or when nobody has
     * answered.
     */
    private int getNumeroTotalRespuestas(List<ChallengeAnswer> respuestas) {
        int total = 0;
        for (ChallengeAnswer respuesta : respuestas) {
            total += respuesta.getNumResponses();
        }

        return total;
    }

    /**
     * Inflates one answer row. The bar uses the total as its maximum and this answer's count as
     * its progress. The percentage stays 0 when the total is 0, which avoids a division by zero.
     * Example: 1 response out of 3 gives 33.33…, which the "#.#" format prints as "33.3%" (or
     * "33,3%", depending on the locale's separator).
     */
    private View getRespuestaView(final ChallengeAnswer respuesta, boolean mostrarPorcentajes, int totalRespuestas) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layoutRespuesta = inflater.inflate(R.layout.row_respuestas_reto_new, null);
        TextView textoRespuesta = layoutRespuesta.findViewById(R.id.respuesta);
        textoRespuesta.setText(respuesta.getTag());

        ProgressBar progressBar = layoutRespuesta.findViewById(R.id.progressBar);
        progressBar.setMax(totalRespuestas);
        progressBar.setProgress(respuesta.getNumResponses());

        double porcentajeRespuesta = 0;
        if (totalRespuestas > 0) {
            porcentajeRespuesta = (respuesta.getNumResponses() * 100.0 / (double) totalRespuestas);
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        decimalFormat.setRoundingMode(RoundingMode.HALF_DOWN);

        TextView txtPorcentaje = layoutRespuesta.findViewById(R.id.porcentaje);
        txtPorcentaje.setText(decimalFormat.format(porcentajeRespuesta) + "%");

        // por defecto ocultamos los porcentajes y barras de progreso
        progressBar.setVisibility(View.GONE);
        // Both stay hidden until actionVerRespuestas makes them visible.
        txtPorcentaje.setVisibility(View.GONE);

        layoutRespuesta.setClickable(true);
        // isCorrect returns an int, and only 1 counts as correct. The feedback screen or dialog is
        // shown first, then the answer is posted and logged. This happens on every tap, including
        // repeated ones.
        layoutRespuesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                if (respuesta.isCorrect() == 1) {
                    respuestaCorrecta();
                } else {
                    respuestaIncorrecta();
                }

                setAnswer(reto.getId(), respuesta.getId(), respuesta.isCorrect());
            }
        });

        return layoutRespuesta;
    }

    /**
     * Passes the explanation, the more-info fields and the bibliography to CorrectAnswerFragment
     * as arguments. The id is stored as a long.
     */
    private void respuestaCorrecta() {

        Bundle datos = new Bundle();
        datos.putString("explanation", reto.getExplanation());
        datos.putString("verMasInfoBtn", reto.getVerMasInfoBtn());
        datos.putString("verMasInfoUrl", reto.getVerMasInfoUrl());
        datos.putString("verMasInfoTxt", reto.getVerMasInfoTxt());
        datos.putString("bibliografia", reto.getBibliografia());
        datos.putLong("retoId", reto.getId());

        androidx.fragment.app.Fragment fragment = new CorrectAnswerFragment();
        fragment.setArguments(datos);
        callbackNavigation.loadFragment(fragment);
    }

    /**
     * Uses a local dialog, separate from the progress dialog field. Its OK button cancels it.
     */
    private void respuestaIncorrecta() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.alert_respuesta_incorrecta);

        Button dialogButton = dialog.findViewById(R.id.boton_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Posts both ids as strings. The tracking event uses a new local JSON object that hides the
     * inherited variables, so it carries the answer id and the correctness value instead of the
     * fields set in setVariables.
     */
    protected void setAnswer(int retoId, int respuestaId, int respuestaCorrecta) {
        RequestParams rq = new RequestParams();
        rq.put("retoId", String.valueOf(retoId));
        rq.put("respuestaId", String.valueOf(respuestaId));
        this.doRestRequest(idoctusWS.getUrlWebService("/services/rest/retosemana/answerReto.json"), rq);

        //traza
        JSONObject variables = new JSONObject();
        try {
            variables.put("id_reto", retoId);
            variables.put("id_respuesta", String.valueOf(respuestaId));
            variables.put("respuesta_correcta", respuestaCorrecta);
        } catch (JSONException ignored) {
        }
        sendTrazaEvent("/Reto/Evento/Enviar respuesta", variables);
    }


    /**
     * Fire-and-forget POST: success responses are passed to super and not read. A socket timeout
     * or a connect timeout sends the same timeout event, and other failures only reach super.
     */
    private void doRestRequest(final String url, RequestParams requestParams) {
        irc.post(url, requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                if (throwable instanceof SocketTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/answerReto", null);
                } else if (throwable instanceof ConnectTimeoutException) {
                    analytics.sendTrazaEvent("/Evento/Timeout/answerReto", null);
                }
            }
        });
    }

    /**
     * The button's current text serves as the toggle state. If it equals the "show" string, every
     * row's percentage and bar become visible and the text switches to "hide"; any other text
     * hides them and switches back. Both paths send the inherited variables filled by
     * setVariables.
     */
    public void actionVerRespuestas() {
        int numRespuestas = conteinerRespuestas.getChildCount();
        CharSequence textButton = btnEstadisticas.getText();
        if (textButton.equals(getResources().getString(R.string.ID_3000_ver_respuestas_de_otros_medicos))) {
            for (int i = 0; i < numRespuestas; i++) {
                View respuesta = conteinerRespuestas.getChildAt(i);
                respuesta.findViewById(R.id.porcentaje).setVisibility(View.VISIBLE);
                respuesta.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }

            btnEstadisticas.setText(getResources().getString(R.string.ID_3000_ocultar_respuestas_otros_medicos));

            //enviamos la traza de que se ha visto las respuestas de otros médicos
            sendTrazaEvent("/Reto/Evento/Ver respuestas", variables);
        } else {
            for (int i = 0; i < numRespuestas; i++) {
                View respuesta = conteinerRespuestas.getChildAt(i);
                respuesta.findViewById(R.id.porcentaje).setVisibility(View.GONE);
                respuesta.findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
            btnEstadisticas.setText(getResources().getString(R.string.ID_3000_ver_respuestas_de_otros_medicos));

            sendTrazaEvent("/Reto/Evento/Ocultar respuestas", variables);
        }
    }

    @Override
    public void onClick(View v) {
        // The statistics toggle works even while reto is null, because it only touches existing
        // rows. Every other target needs a loaded challenge.
        if (v == btnEstadisticas) {
            actionVerRespuestas();
        } else if (reto == null) {
            return;
        } else if (v == btnMasRetos) {
            // Opens the series listing with the series id and the current challenge id.
            RetoModule.openListadoRetosWithSerie(getContext(), callbackNavigation, reto.getSerieId(), reto.getId());
        } else if (v == imagenReto) {
            Intent openImage = new Intent(getActivity(), TouchImageActivity.class);
            openImage.putExtra("imageURL", reto.getImageURL());
            startActivity(openImage);
        } else if (v == nombreAutor || v == imagenAutor) {
            Bundle datos = new Bundle();
            // The author screen receives the challenge id under "retoID", not an author id.
            datos.putInt("retoID", reto.getId());
            androidx.fragment.app.Fragment fragment = new AutorRetoFragment();
            fragment.setArguments(datos);
            callbackNavigation.loadFragment(fragment);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added elsewhere, so only the share menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_share, menu);
        boolean mostrarTooltip = TooltipUtils.mostrarTooltip(getActivity(), "TOOLTIP_WHATSAPP_RETO_MOSTRADO");
        // The share item uses a custom action view, whose clicks do not reach
        // onOptionsItemSelected, hence this listener.
        rootViewIconWhatsApp = (LinearLayout) menu.findItem(R.id.menu_share).getActionView();
        rootViewIconWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByWhatsApp();
            }
        });

        // The tooltip appears when TooltipUtils says it has not been shown yet. Its shown flag is
        // recorded in the dismiss listener.
        if (mostrarTooltip) {
            final SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(rootViewIconWhatsApp)
                    .text("Ahora puedes compartir este caso clínico con tus colegas por WhatsApp")
                    .gravity(Gravity.BOTTOM)
                    .animated(false)
                    .transparentOverlay(true)
                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                        @Override
                        public void onDismiss(SimpleTooltip tooltip) {
                            TooltipUtils.setTooltipMostrado(getActivity(), "TOOLTIP_WHATSAPP_RETO_MOSTRADO");
                        }
                    }).build();
            tooltip.show();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idItem = item.getItemId();
        // Covers the menu item path in addition to the action view listener.
        if (idItem == R.id.menu_share) {
            shareByWhatsApp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Funcion que comparte por WhatsApp
     * Se constuye el enlace a la web de un caso público en base al url base.
     */
    private void shareByWhatsApp() {
        // Does nothing until a challenge has been loaded.
        if (reto == null) {
            return;
        }
        // The question is stripped of HTML, trimmed, and cut to 250 characters plus "...". For
        // example, a 300-character question is sent as 253 characters.
        String pregunta = Utils.stripHtml(reto.getQuestion()).trim();
        if (pregunta.length() > 250) {
            pregunta = pregunta.substring(0, 250) + "...";
        }

        // The public link is the web service base URL plus the path and the challenge id. The
        // query parameters tag the share's source and medium.
        String baseUrl = idoctusWS.getBaseUrl() + "/public/reto/" + reto.getId();

        String urlWeb = baseUrl + "/?utm_source=app&utm_medium=whatsapp&utm_campaign=none";

        // In the target messaging app, asterisks mark bold and underscores mark italic. The
        // question and the link follow, separated by blank lines.
        String texto = "*Reto iDoctus*\n\n";
        texto += pregunta + "\n\n";
        texto += "_Compartido desde iDoctus - Descárgalo aquí:_ short-link.example/app";
        texto += "\n\n";
        texto += urlWeb;

        ShareUtils.shareByWhatsApp(getActivity(), texto);

        // The event logs challengeID as a string, which matches reto's id once
        // setDatafromChallenge has run.
        JSONObject variables = new JSONObject();
        try {
            variables.put("id_reto", String.valueOf(this.challengeID));
        } catch (JSONException ignored) {
        }
        sendTrazaEvent("/Reto/Detalle/Evento/WhatsApp", variables);
    }
}
