/*
 * Shows the dosage section of a drug or active-ingredient sheet as HTML in a WebView, with up to
 * three tabs: general, IH and IR. onCreate reads the drug id and mode from the arguments, loads
 * the tracking paths from the database and sends a "Creada" trace. onCreateView binds the views
 * and loads the section titles, and onActivityCreated picks which buttons show and renders the
 * general tab. Each tab click rebuilds the whole page from EpigrafeDataSource texts and sends a
 * "Mostrada" trace under the same prefix.
 */
package com.cymezo.core.idoctus.views.medicamentos;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.db.medicamentos.EpigrafeDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.Epigrafe;
import com.cymezo.core.idoctus.tools.IdoctusFragment;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EpigrafePosologia extends IdoctusFragment implements View.OnClickListener {
    // Bundle Argumentos
    public static final String BUNDLE_TITTLE = "TITTLE";
    /**
     * Argument keys the caller must put in the Bundle; onCreate and onCreateView both read the id
     * and the mode, so a missing mode makes the getBoolean default of false select the drug
     * branch.
     */
    public static final String BUNDLE_ID_MEDICAMENTO = "ID_MEDICAMENTO";
    public static final String BUNDLE_IS_PRINCIPIO_ACTIVO = "IS_PRINCIPIO_ACTIVO";

    protected static final String TAG = "EpigrafePosologia";

    // Atributos
    private int idMedicamento;
    /**
     * Chooses every query and trace key: true uses getTextoEpigrafePa and "id_pa", false uses
     * getTextoEpigrafeMed and "id_medicamento".
     */
    private boolean isPrincipioActivo;

    // Vistas
    private Button btnPosologia;
    private Button btnPosologiaIR;
    private Button btnPosologiaIH;
    private WebView webView;
    private LinearLayout botonera;
    /**
     * Headings for the three pages, read from the database in onCreateView and put in each page's
     * centred h2.
     */
    private String titleEpigrafeGeneral="";
    private String titleEpigrafeIR="";
    private String titleEpigrafeIH="";

    /**
     * Fallback trace suffixes; getPathEpigrafe replaces all three with database paths in onCreate
     * before any trace is sent.
     */
    private String trazaGeneral = "/Posología/General";
    private String trazaIR = "/Posología/IR";
    private String trazaIH = "/Posología/IH";
    /**
     * Set in onCreate from the mode: "/PA/Ficha" for an active ingredient, "/Medicamentos/Ficha"
     * otherwise.
     */
    String prefixPath = "/Medicamentos/Ficha";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle args = getArguments();
            idMedicamento = args.getInt(BUNDLE_ID_MEDICAMENTO);
            isPrincipioActivo = args.getBoolean(BUNDLE_IS_PRINCIPIO_ACTIVO);
            // Runs before the trace below so the "Creada" path already uses the database suffix
            // rather than the default.
            getPathEpigrafe();
            JSONObject jsParams = new JSONObject();
            if (isPrincipioActivo) {
                try {
                    jsParams.put("id_pa", idMedicamento);
                } catch (JSONException exception) {

                }
                prefixPath = "/PA/Ficha";
            } else {
                try {
                    jsParams.put("id_medicamento", idMedicamento);
                } catch (JSONException exception) {

                }
                prefixPath = "/Medicamentos/Ficha";
            }
            // With an active ingredient and a general path of "/Posología/General", this sends
            // "/PA/Ficha/Posología/General/Creada" with {"id_pa": id}.
            super.sendTrazaScreen(prefixPath+trazaGeneral+ "/Creada", jsParams);
        }catch(Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the home menu replaces the current items.
        setHasOptionsMenu(true);

        View root = inflater.inflate(R.layout.epigrafe_posologia, container, false);
        Bundle args = getArguments();
        String title = args.getString(BUNDLE_TITTLE);
        // The same values were read in onCreate; reading them again keeps this method from
        // depending on that try block having finished.
        idMedicamento = args.getInt(BUNDLE_ID_MEDICAMENTO);
        isPrincipioActivo = args.getBoolean(BUNDLE_IS_PRINCIPIO_ACTIVO);
        setTitleToolbar(title);

        webView = (WebView) root.findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        botonera = (LinearLayout) root.findViewById(R.id.ll_botonera);
        btnPosologia = (Button) root.findViewById(R.id.btn_posologia);
        btnPosologiaIH = (Button) root.findViewById(R.id.btn_posologia_ih);
        btnPosologiaIR = (Button) root.findViewById(R.id.btn_posologia_ir);

        btnPosologia.setOnClickListener(this);
        btnPosologiaIH.setOnClickListener(this);
        btnPosologiaIR.setOnClickListener(this);

        // Each title call opens and closes its own data source, so this makes three database round
        // trips.
        titleEpigrafeGeneral = getEpigrafeTitle(Epigrafe.EPI_POSOLOGIA);
        titleEpigrafeIR = getEpigrafeTitle(Epigrafe.EPI_POSOLOGIA_IR);
        titleEpigrafeIH = getEpigrafeTitle(Epigrafe.EPI_POSOLOGIA_IH);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the first render; it only changes visibility and the weight sum of the
        // button bar.
        setVisibleButtons();
        // Runs here and not in onCreateView because botonSeleccionado finds the buttons through
        // the activity, which needs the fragment's view attached.
        botonSeleccionado(R.id.btn_posologia);
        logicaGeneral();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fires on every resume with the general path, even if an IH or IR tab was showing before.
        sendTrazas(prefixPath+trazaGeneral + "/Mostrada");
    }

    private String getEpigrafeTitle(int idEpigrafe){
        // Opens a short-lived data source, reads one title by section id and closes it again.
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        String titleEpigrafe = dataSource.getEpigrafeTitle(idEpigrafe);
        dataSource.close();

        return titleEpigrafe;
    }

    private void setVisibleButtons() {
        if (isPrincipioActivo) {
            ArrayList<String> listPosIHPa = getTextosForPosologiaIHPa();
            ArrayList<String> listPosIRPa = getTextosForPosologiaIRPa();
            int numButtonActive = 0;

            // The general button is only made visible here, together with at least one of IH or
            // IR; with neither text the visibility set in the layout is left as it is.
            if (listPosIHPa.size() > 0) {
                btnPosologia.setVisibility(View.VISIBLE);
                btnPosologiaIH.setVisibility(View.VISIBLE);
                numButtonActive++;
            }

            if (listPosIRPa.size() > 0) {
                btnPosologia.setVisibility(View.VISIBLE);
                btnPosologiaIR.setVisibility(View.VISIBLE);
                numButtonActive++;
            }

            // Spreads the bar over the visible buttons: one extra tab gives general plus one = 2,
            // both give 3; with zero the weight sum is not changed.
            if (numButtonActive == 1) {
                botonera.setWeightSum(2);
            } else if (numButtonActive == 2) {
                botonera.setWeightSum(3);
            }
        }else{
            ArrayList<String> listPosIHMed = getTextosForPosologiaIHMed();
            ArrayList<String> listPosIRMed = getTextosForPosologiaIRMed();
            int numButtonActive = 0;

            if (listPosIHMed.size() > 0) {
                btnPosologia.setVisibility(View.VISIBLE);
                btnPosologiaIH.setVisibility(View.VISIBLE);
                numButtonActive++;
            }

            if (listPosIRMed.size() > 0) {
                btnPosologia.setVisibility(View.VISIBLE);
                btnPosologiaIR.setVisibility(View.VISIBLE);
                numButtonActive++;
            }

            if (numButtonActive == 1) {
                botonera.setWeightSum(2);
            } else if (numButtonActive == 2) {
                botonera.setWeightSum(3);
            }
        }
    }

    private void logicaGeneral(){
        ArrayList<String> body = new ArrayList<>();
        // The base URL passed to loadDataWithBaseURL below makes this relative style.css resolve
        // inside the app's assets folder.
        body.add("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><body style=\"background-color:#ffffff;\">");
        body.add("<hr><h2 align='center'>"+titleEpigrafeGeneral+"</h2><hr>");
        body.add("<div class='contenido'>");

        if (isPrincipioActivo){
            // Top-level texts of the general section, each followed by a line break so that list
            // items stay separate lines on the page.
            ArrayList<String> listTextPa = getTextosForPosologiaPa();
            Iterator<String> it = listTextPa.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
            }
        }else{
            ArrayList<String> listTextMed = getTextosForPosologiaMed();
            Iterator<String> it = listTextMed.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
            }
        }

        // Los epígrafes IH (108) e IR (107) se muestran en sus propias pestañas
        ArrayList<Epigrafe> epigrafes = getChildEpigrafes();
        // Appends every other child subsection in the order getEpigrafesChild returns them;
        // addEpigrafe returns an empty list for a subsection with no text, so nothing is added for
        // it.
        for(int i=0; i<epigrafes.size(); i++) {
            if(epigrafes.get(i).getIdEpigrafe() != Epigrafe.EPI_POSOLOGIA_IH && epigrafes.get(i).getIdEpigrafe() != Epigrafe.EPI_POSOLOGIA_IR){
                body.addAll(addEpigrafe(epigrafes.get(i).getIdEpigrafe(), epigrafes.get(i).getTitle()));
            }
        }

        body.add("</div>");
        body.add("</body></html>");
        // Joins the fragments in the order they were added; the page is only valid HTML once the
        // closing div and body are in.
        String yourData = "";
        Iterator<String> it = body.iterator();
        while (it.hasNext()) {
            String elem = it.next();
            yourData+=elem;
        }

        // Clears the previous page first so that switching tabs never briefly shows old content
        // while the new data loads.
        webView.loadUrl("about:blank");
        webView.loadDataWithBaseURL("file:///android_asset/", yourData, "text/html", "utf-8", null);
    }

    private ArrayList<String> getTextosForPosologiaPa(){
        ArrayList<String> listTexts = null;
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        listTexts = dataSource.getTextoEpigrafePa(idMedicamento, Epigrafe.EPI_POSOLOGIA);
        dataSource.close();

        return listTexts;
    }

    private ArrayList<String> getTextosForPosologiaMed(){
        ArrayList<String> listTexts = null;
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        listTexts = dataSource.getTextoEpigrafeMed(idMedicamento, Epigrafe.EPI_POSOLOGIA);
        dataSource.close();

        return listTexts;
    }

    private ArrayList<Epigrafe> getChildEpigrafes() {
        ArrayList<Epigrafe> listEpigrafeChild = null;
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        listEpigrafeChild = dataSource.getEpigrafesChild(Epigrafe.EPI_POSOLOGIA);
        dataSource.close();

        return listEpigrafeChild;
    }

    /**
     * Builds an h4 heading plus a div of this subsection's texts for the current drug or
     * ingredient; hasText turns true on the first text, and if none came back the list is emptied
     * so the heading is left out too.
     */
    private ArrayList<String> addEpigrafe(int idEpigrafe, String titleEpigrafe){
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        ArrayList<String> body = new ArrayList<>();
        body.add("<h4>"+titleEpigrafe+"</h4>");
        body.add("<div>");

        boolean hasText = false;
        if (isPrincipioActivo){
            ArrayList<String> listTextPa = dataSource.getTextoEpigrafePa(idMedicamento, idEpigrafe);
            Iterator<String> it = listTextPa.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
                hasText = true;
            }
        }else{
            ArrayList<String> listTextMed = dataSource.getTextoEpigrafeMed(idMedicamento, idEpigrafe);
            Iterator<String> it = listTextMed.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
                hasText = true;
            }
        }

        body.add("</div>");
        // Closed only after both branches have read, since the same data source serves whichever
        // mode is active.
        dataSource.close();

        if (!hasText){
            body.clear();
        }

        return body;
    }

    /**
     * Same page layout as logicaGeneral but with the IH title and texts only and no child
     * subsections.
     */
    private void logicaIH(){
        ArrayList<String> body = new ArrayList<>();
        body.add("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><body style=\"background-color:#ffffff;\">");
        body.add("<hr><h2 align='center'>"+titleEpigrafeIH+"</h2><hr>");
        body.add("<div class='contenido'>");

        if (isPrincipioActivo){
            ArrayList<String> listTextPa = getTextosForPosologiaIHPa();
            Iterator<String> it = listTextPa.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
            }
        }else{
            ArrayList<String> listTextMed = getTextosForPosologiaIHMed();
            Iterator<String> it = listTextMed.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
            }
        }

        body.add("</div>");
        body.add("</body></html>");
        String yourData = "";
        Iterator<String> it = body.iterator();
        while (it.hasNext()) {
            String elem = it.next();
            yourData+=elem;
        }

        webView.loadUrl("about:blank");
        webView.loadDataWithBaseURL("file:///android_asset/", yourData, "text/html", "utf-8", null);
    }

    /**
     * Also used by setVisibleButtons, where an empty result hides the IH tab in active-ingredient
     * mode.
     */
    private ArrayList<String> getTextosForPosologiaIHPa(){
        ArrayList<String> listTexts = null;
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        listTexts = dataSource.getTextoEpigrafePa(idMedicamento, Epigrafe.EPI_POSOLOGIA_IH);
        dataSource.close();

        return listTexts;
    }

    /**
     * Drug-mode twin of the method above; its size decides the IH button in setVisibleButtons too.
     */
    private ArrayList<String> getTextosForPosologiaIHMed(){
        ArrayList<String> listTexts = null;
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        listTexts = dataSource.getTextoEpigrafeMed(idMedicamento, Epigrafe.EPI_POSOLOGIA_IH);
        dataSource.close();

        return listTexts;
    }

    /**
     * IR twin of logicaIH: IR title and IR texts, loaded into the same WebView so they replace the
     * current page.
     */
    private void logicaIR(){
        ArrayList<String> body = new ArrayList<>();
        body.add("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /></head><body style=\"background-color:#ffffff;\">");
        body.add("<hr><h2 align='center'>"+titleEpigrafeIR+"</h2><hr>");
        body.add("<div class='contenido'>");

        if (isPrincipioActivo){
            ArrayList<String> listTextPa = getTextosForPosologiaIRPa();
            Iterator<String> it = listTextPa.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
            }
        }else{
            ArrayList<String> listTextMed = getTextosForPosologiaIRMed();
            Iterator<String> it = listTextMed.iterator();
            while(it.hasNext()){
                String item = it.next();
                body.add(item+"<br/>");
            }
        }

        body.add("</div>");
        body.add("</body></html>");
        String yourData = "";
        Iterator<String> it = body.iterator();
        while (it.hasNext()) {
            String elem = it.next();
            yourData+=elem;
        }

        webView.loadUrl("about:blank");
        webView.loadDataWithBaseURL("file:///android_asset/", yourData, "text/html", "utf-8", null);
    }

    /**
     * Active-ingredient IR texts; an empty list keeps the IR tab from being turned visible.
     */
    private ArrayList<String> getTextosForPosologiaIRPa(){
        ArrayList<String> listTexts = null;
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        listTexts = dataSource.getTextoEpigrafePa(idMedicamento, Epigrafe.EPI_POSOLOGIA_IR);
        dataSource.close();

        return listTexts;
    }

    private ArrayList<String> getTextosForPosologiaIRMed() {
        ArrayList<String> listTexts = null;
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        listTexts = dataSource.getTextoEpigrafeMed(idMedicamento, Epigrafe.EPI_POSOLOGIA_IR);
        dataSource.close();

        return listTexts;
    }

    /**
     * Resets all three buttons to the line style and normal weight, then marks the chosen one with
     * the filled background and bold text, so exactly one tab looks selected.
     */
    private void botonSeleccionado(int idButton) {
        // The id must belong to a view in the activity's current layout, since the lookup goes
        // through getActivity().
        Button btn = (Button) getActivity().findViewById(idButton);
        Button btnGeneral = (Button) getActivity().findViewById(R.id.btn_posologia);
        btnGeneral.setBackgroundResource(R.drawable.btn_blue_line_selector);
        btnGeneral.setTypeface(null, Typeface.NORMAL);
        Button btnIH = (Button) getActivity().findViewById(R.id.btn_posologia_ih);
        btnIH.setBackgroundResource(R.drawable.btn_blue_line_selector);
        btnIH.setTypeface(null, Typeface.NORMAL);
        Button btnIR = (Button) getActivity().findViewById(R.id.btn_posologia_ir);
        btnIR.setBackgroundResource(R.drawable.btn_blue_line_selector);
        btnIR.setTypeface(null, Typeface.NORMAL);
        btn.setBackgroundResource(R.drawable.background_blue_line);
        btn.setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View v) {
        // Each branch marks the button, redraws the page and then traces it, so the trace follows
        // the content actually shown.
        if (v.getId() == R.id.btn_posologia_ir) {
            botonSeleccionado(R.id.btn_posologia_ir);
            logicaIR();
            sendTrazas(prefixPath+trazaIR + "/Mostrada");
        } else if (v.getId() == R.id.btn_posologia_ih) {
            botonSeleccionado(R.id.btn_posologia_ih);
            logicaIH();
            sendTrazas(prefixPath+trazaIH + "/Mostrada");
        } else {
            botonSeleccionado(R.id.btn_posologia);
            logicaGeneral();
            sendTrazas(prefixPath+trazaGeneral + "/Mostrada");
        }
    }

    private void sendTrazas(String path) {
        JSONObject jsParams = new JSONObject();
        // Builds the trace payload with the key that matches the mode; a JSONException on put
        // leaves the payload empty and the trace is still sent.
        if (isPrincipioActivo) {
            try {
                jsParams.put("id_pa", idMedicamento);
            } catch (JSONException exception) {

            }
        } else {
            jsParams = new JSONObject();
            try {
                jsParams.put("id_medicamento", idMedicamento);
            } catch (JSONException exception) {

            }
        }

        // Hands the full path and payload to the parent fragment's screen-trace method.
        super.sendTrazaScreen(path, jsParams);
    }

    /**
     * Fills the three trace suffixes from the database with one open data source; called from
     * onCreate before the first trace.
     */
    private void getPathEpigrafe(){
        EpigrafeDataSource dataSource = new EpigrafeDataSource(getActivity());
        dataSource.open();
        trazaGeneral = dataSource.getEpigrafePath(Epigrafe.EPI_POSOLOGIA);
        trazaIH = dataSource.getEpigrafePath(Epigrafe.EPI_POSOLOGIA_IH);
        trazaIR = dataSource.getEpigrafePath(Epigrafe.EPI_POSOLOGIA_IR);
        dataSource.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items are already in the menu so only menu_home's items remain for this
        // screen.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
