/*
 * Receives a list of interaction results and splits it by severity into mild, moderate and grave
 * lists. It hosts four instances of the list fragment, swapped in one container. onCreate reads
 * the intent extras, sends a screen trace, and sets up the toolbar and module style. It must call
 * orderBySeveridad before building the bundles, since three of them carry the severity lists. It
 * then creates the fragments and shows the all list first. actionChangeSeveridad compares a view's
 * id with the four filter button ids and swaps in the matching fragment.
 */
package com.cymezo.android.apps.id2.ui.interacciones;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.ui.BaseIdoctusActivity;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;

import java.util.ArrayList;

public class MedicamentoInteraccionesResultadosActivity extends BaseIdoctusActivity {


	/**
	 * The FILTRO_ values are passed as the "tipo" argument, which the fragment compares to choose
	 * its highlighted button and header rule.
	 */
	public static final String FILTRO_TODAS = "TODAS";
  /**
   * The bounds are inclusive: 0–3 is mild, 4–6 moderate and 7–10 grave. For example, severity 6 is
   * moderate and 7 is grave.
   */
  public static final int MAXIMO_SEVERIDAD_LEVE = 3;
  public static final int MAXIMO_SEVERIDAD_MODERADA = 6;
  public static final int MAXIMO_SEVERIDAD_GRAVE = 10;
  public static final String FILTRO_GRAVES = "GRAVES";
  public static final String FILTRO_MODERADAS = "MODERADAS";
  public static final String FILTRO_LEVES = "LEVES";
	
	
	private ArrayList<LocalInteraccionResultado> searchList;
	/**
	 * These hold the same result objects as searchList, not copies, so header markers set by one
	 * fragment are seen on those objects everywhere.
	 */
	private ArrayList<LocalInteraccionResultado> searchLeve;
	private ArrayList<LocalInteraccionResultado> searchModerada;
	private ArrayList<LocalInteraccionResultado> searchGrave;
	
	private Fragment fragmentLeves;
	private Fragment fragmentModeradas;
	private Fragment fragmentGraves;
	private Fragment fragmentTodas;
	
	
	
	boolean isMedicamento;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Se inicializan las variables
		searchList = new ArrayList<LocalInteraccionResultado>();
		searchLeve = new ArrayList<LocalInteraccionResultado>();
		searchModerada = new ArrayList<LocalInteraccionResultado>();
		searchGrave = new ArrayList<LocalInteraccionResultado>();

		// Replaces the empty list created above; getExtras must not be null here.
		searchList = getIntent().getExtras().getParcelableArrayList("lista");
		getIntent().getExtras().getInt("idMedicamento");
		isMedicamento = getIntent().getExtras().getBoolean("isMedicamento");

    if (isMedicamento) {
      this.sendTrazaScreen("/Medicamentos/Ficha/Interacciones/Creada", null);
    } else {
      this.sendTrazaScreen("/PA/Ficha/Interacciones/Creada", null);
    }

		
		setContentView(R.layout.interacciones_resultado_action_tab);

		this.initializeToolbar();
		this.setTitleToolbar( getResources().getString(R.string.ID_3400_titulo_controller));

		modulo = getIntent().getStringExtra("modulo");
		if (modulo != null) {
			this.setModuleStyle(modulo, false);
		}

		// REPARTE LOS RESULTADOS POR SEVERIDAD
		orderBySeveridad();
		
		// The keys "tipo", "lista" and "isMedicamento" match the ones the fragment reads in
		// onActivityCreated.
		Bundle bundleTodas = new Bundle();
		bundleTodas.putString("tipo", FILTRO_TODAS);
		bundleTodas.putParcelableArrayList("lista", searchList);
		bundleTodas.putBoolean("isMedicamento", isMedicamento);

		Bundle bundleGraves = new Bundle();
		bundleGraves.putString("tipo", FILTRO_GRAVES);
		bundleGraves.putParcelableArrayList("lista", searchGrave);
		bundleGraves.putBoolean("isMedicamento", isMedicamento);
		
		Bundle bundleModerada = new Bundle();
		bundleModerada.putString("tipo", FILTRO_MODERADAS);
		bundleModerada.putParcelableArrayList("lista", searchModerada);
		bundleModerada.putBoolean("isMedicamento", isMedicamento);
		
		Bundle bundleLeve = new Bundle();
		bundleLeve.putString("tipo", FILTRO_LEVES);
		bundleLeve.putParcelableArrayList("lista", searchLeve);
		bundleLeve.putBoolean("isMedicamento", isMedicamento);
		
		
		// FRAGMENTOS DE CADA SEGMENTO DE SEVERIDADES
		fragmentTodas = new ListadoInterraccionesMedicamentoFragment();
		fragmentTodas.setArguments(bundleTodas);
		fragmentGraves = new ListadoInterraccionesMedicamentoFragment();
		fragmentGraves.setArguments(bundleGraves);
		fragmentModeradas = new ListadoInterraccionesMedicamentoFragment();
		fragmentModeradas.setArguments(bundleModerada);
		fragmentLeves = new ListadoInterraccionesMedicamentoFragment();
		fragmentLeves.setArguments(bundleLeve);
		

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace rather than add keeps just one fragment in the container.
		fragmentTransaction.replace(R.id.fragment_container, fragmentTodas);
		fragmentTransaction.commit();
		
		
	}

	
	@Override
	protected void onResume() {
	  super.onResume();
    // "Mostrada" is sent on every resume, while "Creada" is sent once, in onCreate.
    if (isMedicamento) {
      this.sendTrazaScreen("/Medicamentos/Ficha/Interacciones/Mostrada", null);
    } else {
      this.sendTrazaScreen("/PA/Ficha/Interacciones/Mostrada", null);
    }

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
				super.onBackPressed();

		} else if (itemId == R.id.menu_home) {

                if (modulo != null) {
                    if(modulo.equals("acne")){
                        navigation.goModuloAcneActivity();
                    } else if(modulo.equals("modulo_vacunas")){
            navigation.goModuloVacunasActivity();
        }
          } else {
            navigation.goHomeActivity();
          }

		} else {
				return super.onOptionsItemSelected(item);
		}

		return true;

	}

	/**
	 * Clasifica los resultados en las listas leve, moderada y grave segun su severidad
	 */
	private void orderBySeveridad(){
		for(LocalInteraccionResultado resultado : searchList){
			
			int severidad = resultado.getSeveridad();
			
			// Negative severities, and those above 10, go into no severity list and appear only in
			// the all list.
			if (severidad >= 0) {
				if(severidad <= MAXIMO_SEVERIDAD_LEVE){
					searchLeve.add(resultado);
				} else if(severidad <= MAXIMO_SEVERIDAD_MODERADA){ 
					searchModerada.add(resultado);
				} else if(severidad <= MAXIMO_SEVERIDAD_GRAVE){	
					searchGrave.add(resultado);
				}
			}
		}
		
	}
	
	/**
	 * Begins a transaction but commits it only when the chosen fragment is not already resumed, so
	 * tapping the active filter changes nothing.
	 */
	public void actionChangeSeveridad(View view) {
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// ATIVIDAD LEVE
		if(view.getId() == R.id.boton_leve && !fragmentLeves.isResumed()){
			fragmentTransaction.replace(R.id.fragment_container, fragmentLeves);
			fragmentTransaction.commit();
		} 
		
		// ATIVIDAD MODERADA
		else if(view.getId() == R.id.boton_moderada && !fragmentModeradas.isResumed()){
			fragmentTransaction.replace(R.id.fragment_container, fragmentModeradas);
			fragmentTransaction.commit();
			
		}
		
		// ATIVIDAD GRAVE
		else if(view.getId() == R.id.boton_grave && !fragmentGraves.isResumed()){
			fragmentTransaction.replace(R.id.fragment_container, fragmentGraves);
			fragmentTransaction.commit();
			
		} 
		
		// ATIVIDAD TODAS
		else if(view.getId() == R.id.boton_todas && !fragmentTodas.isResumed()){
			fragmentTransaction.replace(R.id.fragment_container, fragmentTodas);
			fragmentTransaction.commit();
			
		}
	}
	



}
