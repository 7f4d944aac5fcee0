/*
 * Shows the detail of one medicine passed in the intent: its composition, funded, hospital-use and
 * visado flags, and the two prices. The technical-sheet URL and the active-ingredient
 * concentrations are read from PresentacionesDataSource, and the visado flag from
 * MedicamentDataSource for the chosen community. The order in onCreate matters: urlPdf must be
 * loaded before defineTextViews decides whether the PDF button shows, and the ingredient list must
 * be set before setMedicamentContent builds the composition text.
 */
package com.cymezo.core.idoctus.views.presentaciones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.model.db.medicamentos.MedicamentDataSource;
import com.cymezo.core.idoctus.model.db.presentaciones.PresentacionesDataSource;
import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentPA;
import com.cymezo.core.idoctus.model.entities.medicamentos.Medicamento;
import com.cymezo.core.idoctus.tools.IdoctusActivity;

import java.util.ArrayList;

public class PresentacionDetail extends IdoctusActivity implements View.OnClickListener{

    private Medicamento medicamento ;
    private TextView composicion ;
    private TextView usoHospitalario ;
    private TextView financiado ;
    private TextView visado ;
    private TextView PVP ;
    private TextView PVL ;
    private int filtroComunidad ;
    private Button buttonPDF;
    private String urlPdf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_medicamento_detail);

        initializeToolbar();
        setTitleToolbar(getResources().getString(R.string.ID_2500_titulo_controller));

        // The "medicamento" extra must be present, because getId() is called on it right away.
        medicamento = getIntent().getParcelableExtra("medicamento") ;
        // Community code given to isVisado; it defaults to 0 when the extra is missing.
        filtroComunidad = getIntent().getIntExtra("comunidad", 0) ;
        // modulo selects the screen style and where the home menu item navigates.
        modulo = getIntent().getStringExtra("modulo") ;

        if (modulo != null) {
            setModuleStyle(modulo, false);
        }

        PresentacionesDataSource dataSource = new PresentacionesDataSource(this) ;
        dataSource.open();
        urlPdf = dataSource.getUrlFichaTecnicaById(medicamento.getId()) ;
        dataSource.close();

        // Replaces the ingredient list carried in the parcel with the concentrations loaded from
        // the database.
        ArrayList<MedicamentPA> listPa = getConcentracionPrincipioActivo(medicamento.getId()) ;
        medicamento.setPrincipioActivoList(listPa);

        defineTextViews();

        setMedicamentContent() ;
    }

    /**
     * Opens its own data source and closes it again for this single query.
     */
    private ArrayList<MedicamentPA> getConcentracionPrincipioActivo(int medId) {
        ArrayList<MedicamentPA> list = new ArrayList<MedicamentPA>() ;

        PresentacionesDataSource dataSource = new PresentacionesDataSource(this) ;
        dataSource.open();
        list = dataSource.getMedicamentConcentraciones(medId) ;
        dataSource.close();

        return list ;
    }

    private void defineTextViews(){
        composicion = (TextView) findViewById(R.id.composicion);
        usoHospitalario = (TextView) findViewById(R.id.uso_hospitalario) ;
        financiado = (TextView) findViewById(R.id.financiado);
        visado = (TextView) findViewById(R.id.visado) ;
        PVP = (TextView) findViewById(R.id.pvp);
        PVL = (TextView)findViewById(R.id.pvl);
        buttonPDF=(Button)findViewById(R.id.buttonPDF);
        // The click listener is attached only when the button is visible, so onClick can rely on
        // urlPdf being non-empty.
        if(urlPdf != null && !urlPdf.equals("")) {
            buttonPDF.setVisibility(View.VISIBLE);
            buttonPDF.setOnClickListener(this);
        }else{
            buttonPDF.setVisibility(View.GONE);
        }
    }
    private void setMedicamentContent(){

        String textoComposicion = "" ;
        ArrayList<MedicamentPA> listPA = medicamento.getPrincipioActivoList() ;
        // Puts one ingredient per line, with no newline after the last one. A quantity of "0"
        // shows the name alone. For example, [A 500 mg, B 0] gives "A (500 mg)\nB", and an empty
        // list leaves the field blank.
        for (int j=0; j<listPA.size(); j++) {
            MedicamentPA pa = listPA.get(j) ;
            if (j == listPA.size()-1) {
                if (pa.getCantidad().equals("0")) {
                    textoComposicion += pa.getNombre() ;
                } else {
                    textoComposicion += pa.getNombre() + " (" + pa.getCantidad() +" " + pa.getUnidad() + ")";
                }
            } else {
                if (pa.getCantidad().equals("0")) {
                    textoComposicion += pa.getNombre() + "\n" ;
                } else {
                    textoComposicion += pa.getNombre() + " (" + pa.getCantidad() + " " + pa.getUnidad() + ")\n";
                }
            }
        }
        composicion.setText(textoComposicion);

        // Only the value 1 shows "yes"; any other value shows "no".
        if (medicamento.getFunded() == 1){
            financiado.setText(R.string.ID_0000_si);
        }else{
            financiado.setText(R.string.ID_0000_no);
        }

        if (medicamento.getIsUsoHospitalario() == 1) {
            usoHospitalario.setText(R.string.ID_0000_si) ;
        } else {
            usoHospitalario.setText(R.string.ID_0000_no) ;
        }

        MedicamentDataSource dataSource = new MedicamentDataSource(this);
        dataSource.open();
        // Visado status depends on both the medicine id and the community chosen for the filter.
        boolean isV = dataSource.isVisado(medicamento.getId(),filtroComunidad) ;
        dataSource.close();

        if (isV) {
            visado.setText(R.string.ID_0000_si);
        } else {
            visado.setText(R.string.ID_0000_no);
        }

        // The prices are shown in Java's default string form, with no currency or decimal
        // formatting.
        PVP.setText(""+medicamento.getPriceWithIva());
        PVL.setText(""+medicamento.getPriceLaboratorio());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        if (itemId == R.id.menu_home) {
            // With a module set, only "acne" and "modulo_vacunas" navigate anywhere; any other
            // module still consumes the tap without navigating. With no module, it goes to the
            // general home screen.
            if (modulo != null) {
                if (modulo.equals("acne")) {
                    navigation.goModuloAcneActivity();
                } else if (modulo.equals("modulo_vacunas")) {
                    navigation.goModuloVacunasActivity();
                }
            } else {
                navigation.goHomeActivity();
            }
            return true ;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The only view that registers this listener is the PDF button.
        getPDFs();
    }
    private void getPDFs(){
        // Opens the PDF viewer with the technical-sheet URL and the medicine name.
        navigation.goIdoctusPdfDwLibActivity(urlPdf,medicamento.getName());
    }
}
