package com.cymezo.core.idoctus.views.presentaciones.latam;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.model.db.presentaciones.PresentacionesDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;

/**
 * Detail screen for one presentation, opened from PresentacionesLatamFragment with the
 * "medicamento" and "modulo" extras.
 */
public class PresentacionDetailLatam extends IdoctusActivity implements View.OnClickListener {

    private TextView nombre; //Nombre medicamento completo (nombre + descripcion)

    private TextView composicion,registro,ippa; //atributos a rellenar
    private Button buttonPDF; //Boton para pdfs

    private Medicamento medicamento; //medicamento sobre el que se rellena la info

    private String urlPdf;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.price_medicamento_detail_latam);

        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_2500_titulo_controller));

        //Recibimos el medicamento
        medicamento = getIntent().getParcelableExtra("medicamento");
        // modulo may be null when the caller sent none; the style and the home action then fall
        // back to defaults.
        modulo=getIntent().getStringExtra("modulo");

        if(modulo!=null){
            setModuleStyle(modulo,false);
        }

        //Obtener url del pdf
        getUrlPDF();

        //Hay que hacer query a la base de datos para sacar todos los principios activos y añadirlos al medicamento
        ArrayList<MedicamentPA> medicamentPAs=getConcentracionPrincipioActivo(medicamento.getId());
        medicamento.setPrincipioActivoList(medicamentPAs);

        defineTextViews();
        setMedicamentContent();
    }

    private void getUrlPDF() {
        // Each lookup opens and closes its own data source.
        PresentacionesDataSource datasource = new PresentacionesDataSource(this);
        datasource.open();
        urlPdf = datasource.getUrlFichaTecnicaById(medicamento.getId());
        datasource.close();
    }

    private ArrayList<MedicamentPA> getConcentracionPrincipioActivo(int idMedicacion){
        PresentacionesDataSource datasource = new PresentacionesDataSource(this);
        datasource.open();
        ArrayList<MedicamentPA> concentracionPrincipioActivo = datasource.getMedicamentConcentraciones(idMedicacion);
        datasource.close();
        return concentracionPrincipioActivo;
    }

    /**
     * Asigna los widgets a las variables
     */
    private void defineTextViews() {
        nombre = (TextView) findViewById(R.id.nombre);
        composicion = (TextView) findViewById(R.id.composicion);
        registro = (TextView) findViewById(R.id.registro);
        ippa = (TextView) findViewById(R.id.ippa);
        buttonPDF = (Button) findViewById(R.id.buttonPDF);

        // The button only gets this listener when a URL exists, so onClick can only fire with a
        // non-empty urlPdf.
        if(urlPdf == null || urlPdf.equals("")) {
            buttonPDF.setVisibility(View.GONE);
        }else{
            buttonPDF.setVisibility(View.VISIBLE);
            buttonPDF.setOnClickListener(this);
        }
    }


    /**
     * Rellena cada elemento del layout con el contenido
     */
    private void setMedicamentContent() {
        // Nombre
        nombre.setText(medicamento.getName()+" "+ medicamento.getDescription());

        //Composicion
        boolean algunDatoAdmin = false;
        String text="";
        ArrayList<MedicamentPA> medicamentPAs=medicamento.getPrincipioActivoList();
        // Each active ingredient goes on its own line, and the last one has no trailing newline.
        // For example, A with 500 mg and B with 0 give "A (500 mg)\nB".
        for(int i=0;  i<medicamentPAs.size(); i++){
            MedicamentPA medicamentPA = medicamentPAs.get(i);

            if(i==medicamentPAs.size()-1){
                // getCantidad must not be null for any entry.
                if(medicamentPA.getCantidad().equals("0")) { //Si la cantidad es 0 no la mostramos
                    text=text+ medicamentPA.getNombre();
                }else{
                    text=text+ medicamentPA.getNombre()+ " ("+medicamentPA.getCantidad()+ " "+medicamentPA.getUnidad()+")";
                }
            }else {
                if(medicamentPA.getCantidad().equals("0")) { //Si la cantidad es 0 no la mostramos
                    text=text+ medicamentPA.getNombre()+"\n";
                }else{
                    text=text+ medicamentPA.getNombre()+" ("+medicamentPA.getCantidad()+ " "+medicamentPA.getUnidad()+")\n";
                }
            }
        }
        composicion.setText(text);

        //MEXICO: Informacion adicional administrativa campos registro e ippa
        String countryCode = SettingsConstants.getCountryUser(this);
        // Only Mexico shows the administrative fields. Each field's row is hidden when its value
        // is null or empty.
        if(countryCode.equals("MX")) {

            //REGISTRO
            if (medicamento.getRegistro()==null || medicamento.getRegistro().equals("")) {
                findViewById(R.id.ll_registro).setVisibility(View.GONE);
            } else {
                registro.setText(medicamento.getRegistro());
                algunDatoAdmin=true;
            }

            //IPPA
            if (medicamento.getIppa()==null || medicamento.getIppa().equals("")) {
                findViewById(R.id.ll_ippa).setVisibility(View.GONE);
            } else {
                ippa.setText(medicamento.getIppa());
                algunDatoAdmin=true;
            }

            //No mostramos cabecera si no hay datos administrativos
            if(!algunDatoAdmin){
                findViewById(R.id.cabecera_info).setVisibility(View.GONE);
            }

        //EUROPA-LATAM: No mostramos cabecera y campos con datos administrativo
        }else{
            // Outside Mexico both the header and the whole administrative block are hidden.
            findViewById(R.id.cabecera_info).setVisibility(View.GONE);
            findViewById(R.id.ll_info_admin).setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }


        if (id == R.id.menu_home) {
            // A modulo other than "acne" or "modulo_vacunas" consumes the click without
            // navigating.
            if(modulo!=null) {
                if(modulo.equals("acne")){
                    navigation.goModuloAcneActivity();
                }else if(modulo.equals("modulo_vacunas")){
                    navigation.goModuloVacunasActivity();
                }
            } else {
                navigation.goHomeActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gestiona las acciones de eventListeners
     *
     * @param v La vista sobre la que se produce la acción
     */
    @Override
    public void onClick(View v) {
        getPDFs();
    }

    private void getPDFs() {
        navigation.goIdoctusPdfDwLibActivity(urlPdf,medicamento.getName());
    }

}
