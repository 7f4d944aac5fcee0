/*
 * Drives a dose screen for children from 0 to 15 years and 3 to 60 kg. The user picks an active
 * ingredient from a spinner or from a search list, then picks a presentation. The dose rows loaded
 * for that presentation decide whether an age bar, a weight bar, both or neither are shown. Moving
 * a bar maps its progress to a label in the ages or weights arrays and feeds that label to the
 * shared DoseUtils singleton. The resulting dosage text, or a no-dose comment, goes to
 * textViewDose, and the dose DoseUtils ends up holding becomes finalDose, which the info dialogs
 * and VerCalculosActivity read. The calls form a fixed chain: onCreateView fills valuesPA and the
 * ingredient spinner, onActivityCreated binds the activity's views, an ingredient selection
 * installs the presentation listener, and only a presentation selection fills doses for the bar
 * handlers.
 */
package com.cymezo.android.apps.id2.ui.dosisped.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.android.apps.id2.model.db.dosisped.BuscadorDataSource;
import com.cymezo.android.apps.id2.model.db.dosisped.DoseDataSource;
import com.cymezo.android.apps.id2.model.db.dosisped.PresentationDataSource;
import com.cymezo.android.apps.id2.model.entities.dosisped.ActiveIngredient;
import com.cymezo.android.apps.id2.model.entities.dosisped.Dose;
import com.cymezo.android.apps.id2.model.entities.dosisped.DoseUtils;
import com.cymezo.android.apps.id2.model.entities.dosisped.Presentation;
import com.cymezo.android.apps.id2.model.entities.dosisped.SearchItem;
import com.cymezo.android.apps.id2.ui.dosisped.VerCalculosActivity;
import com.cymezo.android.apps.id2.ui.dosisped.adapter.ActiveIngredientAdapter;
import com.cymezo.android.apps.id2.ui.dosisped.adapter.PresentationAdapter;
import com.cymezo.android.apps.id2.ui.dosisped.adapter.SearchAdapter;
import com.cymezo.core.idoctus.ads.BannerView;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.medicamentos.PrincipioActivo;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.cymezo.core.idoctus.views.comun.ShowDisclaimerActvity;
import com.taldedor.android.stwidoctus.visortemas.tools.Herramientas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener is an inner or anonymous class that reads and writes these fields directly, so
 * the order in which callbacks fire decides what the dose views show.
 */
public class DCFragment extends IdoctusFragment {
	
	protected static final String TAG = "DCFragment";
	
	private SearchAdapter searchAdapter;
	private Spinner spinnerPA;
	private Button botonToFicha;
	/**
	 * Ingredients from the database with a placeholder of id 0 inserted at index 0, so spinner
	 * positions equal list indexes and position 0 means nothing chosen.
	 */
	private List<ActiveIngredient> valuesPA;
	private List<Presentation> presentations;
	/**
	 * Dose rows of the selected presentation. Null until the first presentation selection, then
	 * cleared or replaced on each one and iterated by every bar handler.
	 */
	private List<Dose> doses;
	/**
	 * Presentation chosen in the second spinner. It is passed to DoseUtils with each dose tried
	 * and sent to VerCalculosActivity.
	 */
	private Presentation item;
	private ActiveIngredient activeIngr;
	private SeekBar ageSeekBar;
	private SeekBar weightSeekBar;
	/**
	 * Dose whose details the info dialogs and the calculations screen use. It is set from
	 * DoseUtils after a bar change, or set directly for a dose with no age or weight flags.
	 */
	private Dose finalDose;
	private LinearLayout extraInfo;
	private LinearLayout cautionButton;
	private LinearLayout specialButton;
	private LinearLayout commentButton;
	private LinearLayout fuentesButton;
	private LinearLayout calculosButton;
	private TextView textViewSeekBarAge;
	private TextView textViewSeekBarWeight;
	private TextView textViewDatosPaciente;
	private TextView infoAge;
	private TextView infoWeight;
	private TextView textViewDose;
	private EditText textoBuscado;
	private TextView textoResultado;
	private ListView listaBusqueda;
	/**
	 * Singleton that keeps the last dose, presentation, age and weight set between calls. The
	 * setters must therefore run before each calculation.
	 */
	private DoseUtils doseUtils;
	/**
	 * Read from the "pa" argument and null when there are no arguments. It preselects the spinner
	 * and names the ingredient in the caution and comment traces.
	 */
	private PrincipioActivo pa;
	private BannerView banner;

	/**
	 * Age labels indexed by the age bar's progress. The bar's max is length - 1 (18), so progress
	 * 4 gives "1 año". Entry 0 is the cleared state, which progressChanged handles apart.
	 */
	String[] ages = { "-", "0 - 3 meses", "3 - 6 meses", "6 - 12 meses", "1 año", "2 años", "3 años", "4 años", "5 años",
			"6 años", "7 años", "8 años", "9 años", "10 años", "11 años", "12 años", "13 años", "14 años", "15 años" };
	/**
	 * Same 19 positions as ages. Used only for the shown label and edad when the user's country is
	 * BR; DoseUtils always receives the ages entry.
	 */
	String[] agesPT = { "-", "0 - 3 meses", "3 - 6 meses", "6 - 12 meses", "1 ano", "2 anos", "3 anos", "4 anos",
			"5 anos", "6 anos", "7 anos", "8 anos", "9 anos", "10 anos", "11 anos", "12 anos", "13 anos", "14 anos",
			"15 anos" };
	/**
	 * 80 labels indexed by the weight bar's progress (max 79). Indexes 1-28 step by a quarter kilo
	 * from 3 to 9.75 kg, and indexes 29-79 step by whole kilos from 10 to 60 kg.
	 */
	String[] weights = { "-", "3 kgs", "3.25 kgs", "3.50 kgs", "3.75 kgs", "4 kgs", "4.25 kgs", "4.50 kgs", "4.75 kgs",
			"5 kg", "5.25 kgs", "5.50 kgs", "5.75 kgs", "6 kg", "6.25 kgs", "6.50 kgs", "6.75 kgs", "7 kg", "7.25 kgs",
			"7.50 kgs", "7.75 kgs", "8 kg", "8.25 kgs", "8.50 kgs", "8.75 kgs", "9 kg", "9.25 kgs", "9.50 kgs",
			"9.75 kgs", "10 kgs", "11 kgs", "12 kgs", "13 kgs", "14 kgs", "15 kgs", "16 kgs", "17 kgs", "18 kgs",
			"19 kgs", "20 kgs", "21 kgs", "22 kgs", "23 kgs", "24 kgs", "25 kgs", "26 kgs", "27 kgs", "28 kgs",
			"29 kgs", "30 kgs", "31 kgs", "32 kgs", "33 kgs", "34 kgs", "35 kgs", "36 kgs", "37 kgs", "38 kgs",
			"39 kgs", "40 kgs", "41 kgs", "42 kgs", "43 kgs", "44 kgs", "45 kgs", "46 kgs", "47 kgs", "48 kgs",
			"49 kgs", "50 kgs", "51 kgs", "52 kgs", "53 kgs", "54 kgs", "55 kgs", "56 kgs", "57 kgs", "58 kgs",
			"59 kgs", "60 kgs" };

	/**
	 * Set by SpinnerPresListener from the first matching dose and sent to VerCalculosActivity as
	 * the "tipo" extra.
	 */
	private int tipo = 0; // 0=peso, 1=edad, 2=ambos
	/**
	 * Labels last shown for age and weight. Both are cleared on each presentation change and sent
	 * to VerCalculosActivity.
	 */
	private String edad = "";
	private String peso = "";

	/**
	 * Result of the last calcularDosisTotalDiariaEdadPeso call. setTextViewWeight uses it to stop
	 * at the first dose that yields a value and to choose between the dose text and a no-dose
	 * comment.
	 */
	boolean hayTramo = false;

	/**
	 * Shown when no dose matches and no covering dose carries a getCommentarioSinDosis text.
	 */
	private final static String NO_DOSE_LITERAL = "No hay pautas de dosificación para el rango seleccionado";

	/**
	 * Set by setTextViewAge, setTextViewWeight and setTextViewWeightPeso before
	 * vistaInformacionAdicional reads it to show or hide the calculations button.
	 * setTextViewAgeEdadPeso leaves it unchanged.
	 */
	private boolean showCalculos = false;
	/**
	 * Results shown by the search list. Item clicks index into it, so it must be the list the
	 * current adapter was built with.
	 */
	private ArrayList<SearchItem> searchList = new ArrayList<SearchItem>();

	/**
	 * Patient-data headings built once in onActivityCreated. SpinnerPresListener applies one of
	 * them according to which bars it shows.
	 */
	private String datosPacienteEdadPeso = "";
	private String datosPacienteEdad = "";
	private String datosPacientePeso = "";
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
		
		Bundle arguments = this.getArguments();
		if (arguments != null) {
			this.pa = arguments.getParcelable("pa");
		}
		
		doseUtils = DoseUtils.getInstance();
		
		// banner is assigned in onCreateView, which runs before this callback.
		getBanners(banner, "/Herramientas/DosisPediatrica", null);
		
		extraInfo = (LinearLayout) getActivity().findViewById(R.id.extra_info);

		cautionButton = (LinearLayout) getActivity().findViewById(R.id.button_caution);
		// Each button gets its own MyButtonListener instance, which branches on the clicked view's
		// id.
		cautionButton.setOnClickListener(new MyButtonListener());

		specialButton = (LinearLayout) getActivity().findViewById(R.id.button_special);
		specialButton.setOnClickListener(new MyButtonListener());

		commentButton = (LinearLayout) getActivity().findViewById(R.id.button_comment);
		commentButton.setOnClickListener(new MyButtonListener());
		
		fuentesButton = (LinearLayout) getActivity().findViewById(R.id.button_fuentes);
		fuentesButton.setOnClickListener(new MyButtonListener());
		
		calculosButton = (LinearLayout) getActivity().findViewById(R.id.button_calculos);
		calculosButton.setOnClickListener(new MyButtonListener());

		ageSeekBar = (SeekBar) getActivity().findViewById(R.id.age_seekbar);
		ageSeekBar.setOnSeekBarChangeListener(new MySeekBarListener());
		// The max is the last index, so each progress value maps to exactly one array entry.
		ageSeekBar.setMax(ages.length - 1);

		weightSeekBar = (SeekBar) getActivity().findViewById(R.id.weight_seekbar);
		weightSeekBar.setOnSeekBarChangeListener(new MySeekBarListener());
		weightSeekBar.setMax(weights.length - 1);

		textViewSeekBarAge = (TextView) getActivity().findViewById(R.id.textview_seekbar_age);
		// The value labels stay hidden, but their text is still set and read back to build the
		// patient-data heading.
		textViewSeekBarAge.setVisibility(View.GONE);

		textViewSeekBarWeight = (TextView) getActivity().findViewById(R.id.textview_seekbar_weight);
		textViewSeekBarWeight.setVisibility(View.GONE);

		textViewDatosPaciente = (TextView) getActivity().findViewById(R.id.datos_paciente);
		infoAge = (TextView) getActivity().findViewById(R.id.info_age);
		infoWeight = (TextView) getActivity().findViewById(R.id.info_weight);

		textViewDose = (TextView) getActivity().findViewById(R.id.textview_dose);

		TextView text_ver_mas = (TextView) getActivity().findViewById(R.id.ver_mas);
		text_ver_mas.setOnClickListener(new MyButtonListener());

		// Preselects the ingredient passed in "pa". getItem returns 0 when it is absent or
		// unmatched, which selects the placeholder.
		int itemPA = getItem(valuesPA, pa);
		spinnerPA.setSelection(itemPA);
		
		datosPacienteEdadPeso = getResources().getString(R.string.ID_3814_datos_paciente) + " " + getResources().getString(R.string.ID_3814_label_slider_edad)+" "+getResources().getString(R.string.ID_3814_label_slider_peso);
		datosPacienteEdad = getResources().getString(R.string.ID_3814_datos_paciente) + " " + getResources().getString(R.string.ID_3814_label_slider_edad);
		datosPacientePeso = getResources().getString(R.string.ID_3814_datos_paciente) + " "+getResources().getString(R.string.ID_3814_label_slider_peso);
		
		// The search views are bound last; they also live in the activity's view tree.
		establecerAcciones();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View myView = inflater.inflate(R.layout.dosis_calculations_fragment, container, false);

		DoseDataSource datasource = new DoseDataSource(this.getActivity());
		// The database is opened only for the ingredient query and closed right after it.
		datasource.open();
		valuesPA = datasource.getAllActiveIngredients();
		datasource.close();
		// Placeholder with id 0 at index 0. SpinnerPasListener treats id 0 as no ingredient, and
		// the ficha button ignores position 0.
		ActiveIngredient activeIngredient = new ActiveIngredient();
		activeIngredient.setId(0);
		activeIngredient.setName(this.getResources().getString(R.string.ID_3814_seleccionar_pa));
		activeIngredient.setComment("");
		valuesPA.add(0, activeIngredient);
		ActiveIngredientAdapter adapter = new ActiveIngredientAdapter(valuesPA, this);
		spinnerPA = (Spinner) myView.findViewById(R.id.spinner_pas);
		spinnerPA.setAdapter(adapter);
		spinnerPA.setOnItemSelectedListener(new SpinnerPasListener());

		botonToFicha = (Button) myView.findViewById(R.id.boton_ficha);

		botonToFicha.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Position 0 is the placeholder, so nothing opens until a real ingredient is
				// chosen.
				if (spinnerPA.getSelectedItemPosition() > 0) {
					ActiveIngredient pa = valuesPA.get(spinnerPA.getSelectedItemPosition());
					// Any exception from tracing or navigation is swallowed, and the screen stays
					// as it is. A failed JSON put only logs, and the trace is still sent without
					// the name.
					try {
						JSONObject params = new JSONObject();
						try {
							params.put("nombre_pa", pa.getName());
						} catch (JSONException e1) {
							LogIdoctus.e(TAG, "JSONException - onListItemClick()", e1);
						}

						sendTrazaScreen("/Herramientas/Dosis pediatrica/VerPA", params);
						
						int idPasi = pa.getCodAct();
						
						openFichaPa(idPasi);
					} catch (Exception e) {
					}
				}
			}
			
		});

		// Kept in a field for onActivityCreated, which passes it to getBanners.
		banner = (BannerView) myView.findViewById(R.id.banner_view);

		return myView;
	}

	/**
	 * Linear search comparing each getCodAct with pa.getId(). It returns the first matching index:
	 * a match on the fourth element returns 3. It returns 0, the placeholder, for a null pa or
	 * when nothing matches.
	 */
	private int getItem(List<ActiveIngredient> list, PrincipioActivo pa) {
		int i = 0;
		if (pa != null) {

			for (ActiveIngredient activeIngredient : list) {
				if (activeIngredient.getCodAct() == pa.getId()) {
					return i;
				} else {
					i++;
				}
			}

		}
		return 0;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard whenever the fragment is paused, for example when
		// VerCalculosActivity starts.
		hideSoftKeyboard(getActivity());
	}

	/**
	 * Shared handler for both bars, also reached by programmatic setProgress calls. With both bars
	 * shown, an age change goes to setTextViewAgeEdadPeso and a weight change to
	 * setTextViewWeight. With one bar shown, the change goes to setTextViewAge or
	 * setTextViewWeightPeso. Progress 0 is the "-" entry and clears the result instead.
	 */
	private void progressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		if (progress != 0) {
			// Any exception from the calculation or the button refresh is caught here, so the
			// views keep whatever was written before it.
			try {
				if ((ageSeekBar.isShown()) && (weightSeekBar.isShown())) {

					if (seekBar.getId() == R.id.age_seekbar) {
						setTextViewAgeEdadPeso(progress);
					} else if (seekBar.getId() == R.id.weight_seekbar) {
						setTextViewWeight(progress);
					}

				} else if (seekBar.getId() == R.id.age_seekbar) {

					setTextViewAge(progress);

				} else if (seekBar.getId() == R.id.weight_seekbar) {

					setTextViewWeightPeso(progress);
				}

				LogIdoctus.d("DOSIS_PED", "" + progress);

				// Runs after the setTextView call, so showCalculos and the dose held by DoseUtils
				// are current.
				vistaInformacionAdicional();
			} catch (Exception e) {
			}

		} else {
			extraInfo.setVisibility(View.GONE);
			if (textViewDose != null) {
				textViewDose.setText("");
			}

			// Only a bar the user is pressing has its label cleared. A programmatic reset to 0, as
			// setTextViewAgeEdadPeso does to the weight bar, leaves the label to the caller.
			if ((ageSeekBar != null) && (ageSeekBar.isPressed())) {
				if (textViewSeekBarAge != null) {
					textViewSeekBarAge.setText("");
				}
			}

			if ((weightSeekBar != null) && (weightSeekBar.isPressed())) {
				if (textViewSeekBarWeight != null) {
					textViewSeekBarWeight.setText("");
				}
			}
		}
		
		// Rebuilt on every change, including 0, from the current value labels. With no bar shown,
		// the heading keeps its previous text.
		if(textViewDatosPaciente!=null){
			if ((this.ageSeekBar.isShown()) && (this.weightSeekBar.isShown())){
				textViewDatosPaciente.setText(getResources().getString(R.string.ID_3814_datos_paciente)+" "+getResources().getString(R.string.ID_3814_label_slider_edad)+" "+textViewSeekBarAge.getText()+" "+getResources().getString(R.string.ID_3814_label_slider_peso)+" "+textViewSeekBarWeight.getText());
			}else {
				if (this.ageSeekBar.isShown()){
					textViewDatosPaciente.setText(getResources().getString(R.string.ID_3814_datos_paciente)+" "+getResources().getString(R.string.ID_3814_label_slider_edad)+" "+textViewSeekBarAge.getText());
				}else if(this.weightSeekBar.isShown()){
					textViewDatosPaciente.setText(getResources().getString(R.string.ID_3814_datos_paciente)+" "+getResources().getString(R.string.ID_3814_label_slider_peso)+" "+textViewSeekBarWeight.getText());
				}
			}
		}
	}

	/**
	 * Shows each info button only when it has content. Caution shows when the dose has caution
	 * text or DoseUtils flags a dose precaution. Special and comment show when their text is
	 * non-empty. Sources always shows, and calculations follows showCalculos. The three text
	 * fields must be non-null, since equalsIgnoreCase is called on them.
	 */
	private void vistaInformacionAdicional() {
		// finalDose is updated here, so the dialogs and the calculations intent see the same dose
		// the buttons were chosen for.
		finalDose = doseUtils.getDose();
		extraInfo.setVisibility(View.VISIBLE);
		if (finalDose.getCautionUse().equalsIgnoreCase("")) {
			if (doseUtils.isPrecaucionDosis()) {
				cautionButton.setVisibility(View.VISIBLE);
			} else {
				cautionButton.setVisibility(View.GONE);
			}
		} else {
			cautionButton.setVisibility(View.VISIBLE);
		}
		if (finalDose.getSpecialSituation().equalsIgnoreCase("")) {
			specialButton.setVisibility(View.GONE);
		} else {
			specialButton.setVisibility(View.VISIBLE);
		}
		if (finalDose.getCommentary().equalsIgnoreCase("")) {
			commentButton.setVisibility(View.GONE);
		} else {
			commentButton.setVisibility(View.VISIBLE);
		}
		fuentesButton.setVisibility(View.VISIBLE);
		
		if (showCalculos) {
			calculosButton.setVisibility(View.VISIBLE);
		} else {
			calculosButton.setVisibility(View.GONE);
		}
	}

	// Edad y peso visibles: la edad solo prepara el cálculo y reinicia el peso
	private void setTextViewAgeEdadPeso(int progress) {
		// Tries each dose that has the age-bracket flag and stops at the first for which
		// calcularDosisTotalDiariaEdadPeso(false) returns true. No dose text is written here;
		// setTextViewWeight writes it once a weight is picked. Without a success, DoseUtils keeps
		// the last dose tried. doses must be non-null.
		if (progress < ages.length) {

			for (Dose dose2 : doses) {
				// setProgress(0) on a bar that was not at 0 re-enters progressChanged with 0,
				// which clears the dose text and hides the extra info. The weight label is cleared
				// explicitly because that path only clears the label of a pressed bar.
				weightSeekBar.setProgress(0);
				textViewSeekBarWeight.setText("");
				doseUtils.setDose(dose2);
				doseUtils.setPresentation(item);
				if (dose2.getDoseTramoAge() == 1) {
					// DoseUtils always gets the ages entry, so progress 4 passes "1 año" even for
					// BR users.
					doseUtils.setAge(ages[progress]);
					hayTramo = doseUtils.calcularDosisTotalDiariaEdadPeso(false);

					if (hayTramo) {
						break;
					}
				}
			}

			// The country only chooses the label language. edad keeps the shown label for the
			// calculations screen.
			String countryUser = SettingsConstants.getCountryUser(this.getActivity());
			if ((countryUser != null) && (countryUser.equalsIgnoreCase("BR"))) {
				textViewSeekBarAge.setText(agesPT[progress]);
				edad = agesPT[progress];
			} else {
				textViewSeekBarAge.setText(ages[progress]);
				edad = ages[progress];
			}
		}
	}

	/**
	 * Used when both bars are shown. Each dose is set into DoseUtils and tried by the first flag
	 * that applies: per-kg, then weight bracket, then age bracket. Every attempt overwrites
	 * textViewDose, so the text left comes from the first dose whose calculation returns true, or
	 * else from the last dose attempted. Age-bracket doses use the age set earlier by
	 * setTextViewAgeEdadPeso, and setWeight is not called for them.
	 */
	private void setTextViewWeight(int progress) {
		if (progress < weights.length) {

			for (Dose dose2 : doses) {
				doseUtils.setDose(dose2);
				doseUtils.setPresentation(item);
				if (dose2.getDoseKg() == 1) {
					// The label goes in as shown; progress 29 passes "10 kgs".
					doseUtils.setWeight(weights[progress]);
					hayTramo = doseUtils.calcularDosisTotalDiariaEdadPeso(true);
					textViewDose.setText(doseUtils.calcularPautaDosificacion());

					if (hayTramo) {
						break;
					}
				} else if (dose2.getDoseTramoKg() == 1) {
					doseUtils.setWeight(weights[progress]);
					hayTramo = doseUtils.calcularDosisTotalDiariaEdadPeso(true);
					textViewDose.setText(doseUtils.calcularPautaDosificacion());

					if (hayTramo) {
						break;
					}
				} else if (dose2.getDoseTramoAge() == 1) {
					hayTramo = doseUtils.calcularDosisTotalDiariaEdadPeso(true);
					textViewDose.setText(doseUtils.calcularPautaDosificacion());

					if (hayTramo) {
						break;
					}
				}
			}

			// No dose matched. The loop has no break, so the comment comes from the last dose
			// whose range covers DoseUtils' current minimum and maximum. Weight is checked first,
			// with a strictly greater upper bound; age is checked otherwise, with an inclusive
			// upper bound.
			if (!hayTramo) {
				String commentAux = "";
				for (Dose dose2 : doses) {

					if ((dose2.getMinWeight() <= doseUtils.getMinWeight())
							&& (doseUtils.getMaxWeight() < dose2.getMaxWeight())) {
						commentAux = dose2.getCommentarioSinDosis();
					} else if ((dose2.getMinAge() <= doseUtils.getMinAge())
							&& (doseUtils.getMaxAge() <= dose2.getMaxAge())) {
						commentAux = dose2.getCommentarioSinDosis();
					}

				}

				// A null or empty comment falls back to NO_DOSE_LITERAL.
				if ((commentAux != null) && (!commentAux.equals(""))) {
					textViewDose.setText(commentAux);
				} else {
					textViewDose.setText(NO_DOSE_LITERAL);
				}
				// The calculations button is offered only when a dose was computed.
				showCalculos = false;
			} else {
				showCalculos = true;
			}
			peso = weights[progress];
			textViewSeekBarWeight.setText(weights[progress]);
		}
	}

	// Solo peso visible
	private void setTextViewWeightPeso(int progress) {
		// Only per-kg and weight-bracket doses are tried. A dose is taken, and the loop stops,
		// when its weight range covers the range DoseUtils holds after the calculation, with a
		// strictly greater upper bound.
		if (progress < weights.length) {

			boolean found = false;
			Dose shown = null;
			for (Dose dose2 : doses) {
				doseUtils.setDose(dose2);
				doseUtils.setPresentation(item);
				if ((dose2.getDoseKg() == 1) || (dose2.getDoseTramoKg() == 1)) {
					// Takes the label itself, e.g. "3.25 kgs" for progress 2. The check below
					// reads DoseUtils' minimum and maximum weight after this call.
					doseUtils.calcularDosisTotalDiariaPeso(weights[progress]);

					if ((dose2.getMinWeight() <= doseUtils.getMinWeight())
							&& (doseUtils.getMaxWeight() < dose2.getMaxWeight())) {
						textViewDose.setText(doseUtils.calcularPautaDosificacion());
						found = true;
						shown = dose2;
						break;
					}

					// dosis sin rango de peso: se muestra pero se sigue buscando
					if ((dose2.getMinWeight() == 0) && (dose2.getMaxWeight() == 0)) {
						textViewDose.setText(doseUtils.calcularPautaDosificacion());
						found = true;
						shown = dose2;
					}
				}
			}
			// The dialogs and "Ver cálculos" read the dose from DoseUtils: keep the one shown.
			if (shown != null) {
				doseUtils.setDose(shown);
			}

			// Same fallback as in setTextViewWeight: the last covering dose supplies the comment.
			if (!found) {
				String commentAux = "";
				for (Dose dose2 : doses) {

					if ((dose2.getMinWeight() <= doseUtils.getMinWeight())
							&& (doseUtils.getMaxWeight() < dose2.getMaxWeight())) {
						commentAux = dose2.getCommentarioSinDosis();
					} else if ((dose2.getMinAge() <= doseUtils.getMinAge())
							&& (doseUtils.getMaxAge() <= dose2.getMaxAge())) {
						commentAux = dose2.getCommentarioSinDosis();
					}

				}

				if ((commentAux != null) && (!commentAux.equals(""))) {
					textViewDose.setText(commentAux);
				} else {
					textViewDose.setText(NO_DOSE_LITERAL);
				}
				showCalculos = false;
			} else {
				showCalculos = true;
			}
			peso = weights[progress];
			textViewSeekBarWeight.setText(weights[progress]);
		}
	}

	/**
	 * Used when only the age bar is shown. Only age-bracket doses are tried. The first whose
	 * inclusive age range covers DoseUtils' age range writes the dosage text, and the break keeps
	 * it in DoseUtils. Without a match, the last age-covering dose supplies the no-dose comment.
	 */
	private void setTextViewAge(int progress) {
		if (progress < ages.length) {

			boolean found = false;
			for (Dose dose2 : doses) {
				doseUtils.setDose(dose2);
				doseUtils.setPresentation(item);
				if (dose2.getDoseTramoAge() == 1) {
					// Takes the Spanish ages label, e.g. "0 - 3 meses" for progress 1.
					doseUtils.calcularDosisTotalDiariaEdad(ages[progress]);

					if ((dose2.getMinAge() <= doseUtils.getMinAge())
							&& (doseUtils.getMaxAge() <= dose2.getMaxAge())) {
						textViewDose.setText(doseUtils.calcularPautaDosificacion());
						found = true;
						break;
					}
				}
			}

			if (!found) {
				String commentAux = "";
				for (Dose dose2 : doses) {

					if ((dose2.getMinAge() <= doseUtils.getMinAge())
							&& (doseUtils.getMaxAge() <= dose2.getMaxAge())) {
						commentAux = dose2.getCommentarioSinDosis();
					}

				}
				if ((commentAux != null) && (!commentAux.equals(""))) {
					textViewDose.setText(commentAux);
				} else {
					textViewDose.setText(NO_DOSE_LITERAL);
				}
				showCalculos = false;
			} else {
				showCalculos = true;
			}

			String countryUser = SettingsConstants.getCountryUser(this.getActivity());
			if ((countryUser != null) && (countryUser.equalsIgnoreCase("BR"))) {
				textViewSeekBarAge.setText(agesPT[progress]);
				edad = agesPT[progress];
			} else {
				textViewSeekBarAge.setText(ages[progress]);
				edad = ages[progress];
			}

		}
	}

	/**
	 * One class serves both bars and forwards only progress changes, so a programmatic setProgress
	 * also runs the full calculation path.
	 */
	private class MySeekBarListener implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			progressChanged(seekBar, progress, fromUser);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// nothing
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// nothing
		}

	}

	/**
	 * Formats a dose that needs no age or weight: the daily range over the interval, plus a drop
	 * count per intake when the presentation has a drop equivalence. The per-intake amount is the
	 * daily dose divided by the intakes per day from the minimum interval. For example, a daily
	 * 30-40 every 8 hours gives 24 / 8 = 3 intakes, so 10 and 13.33. Returns "" if anything
	 * throws.
	 */
	private String calculateStaticDoiss(Dose dose, Presentation presentation) {
		String dosisCompleta = "";
		try {
			float minDosis = dose.getMinDtd() / (24.0F / dose.getMinInterval());
			float maxDosis = dose.getMaxDtd() / (24.0F / dose.getMinInterval());

			// A single value when the minimum and maximum daily doses are equal, otherwise "min -
			// max".
			String doss = (dose.getMinDtd() == dose.getMaxDtd()) ? DoseUtils.formateoNumero(dose.getMinDtd())
					: DoseUtils.formateoNumero(dose.getMinDtd()) + " - "
							+ DoseUtils.formateoNumero(dose.getMaxDtd());

			// A maximum interval of 0 shows only the minimum interval; equal bounds are shown
			// once.
			String interval = (dose.getMaxInterval() != 0)
					? ((dose.getMinInterval() == dose.getMaxInterval())
							? DoseUtils.formateoNumero(dose.getMinInterval())
							: DoseUtils.formateoNumero(dose.getMinInterval()) + " - "
									+ DoseUtils.formateoNumero(dose.getMaxInterval()))
					: DoseUtils.formateoNumero(dose.getMinInterval());
			String gotas = "";
			// A failure here only leaves out the drop text; the rest of the string is still built.
			try {
				// A value of -1 or lower skips the drop text. A volume of -1 makes the
				// concentration the divisor. For example, 10 per intake times an equivalence of
				// 20, divided by 100, gives 2, which is then passed to DoseUtils.round with 1.
				if (presentation.getGotasEquiv() > -1) {
					float conc = (presentation.getVolume() == -1) ? presentation.getConcentration()
							: presentation.getVolume();
					gotas = "(" + DoseUtils.formateoNumero(
							DoseUtils.round(((minDosis) * presentation.getGotasEquiv()) / conc, 1)) + " a "
							+ DoseUtils.formateoNumero(
									DoseUtils.round(((maxDosis) * presentation.getGotasEquiv()) / conc, 1))
							+ " " + presentation.getGotasUnit() + " cada "
							+ DoseUtils.formateoNumero(dose.getMinInterval()) + " " + dose.getUnitsInterval() + ")";
				}
			} catch (Exception e) {

			}
			// Shaped as the daily dose and its units, " / ", the interval and its units, then the
			// drop text.
			dosisCompleta = (doss + " " + dose.getUnitsDtd()) + " / " + interval + " " + dose.getUnitsInterval() + " "
					+ gotas;

		} catch (Exception e) {

		}

		return dosisCompleta;
	}

	// BUSCADOR

	private void establecerAcciones() {

		// Binds the search box: each edit queries the database and fills listaBusqueda, and a
		// result click selects the matching ingredient in the spinner.
		textoResultado = (TextView) getActivity().findViewById(R.id.texto_resultado);
		
		String placeholder = this.getResources().getString(R.string.ID_3814_placeholder_buscador);
		textoResultado.setText(placeholder);
		textoBuscado = (EditText) getActivity().findViewById(R.id.texto_buscado);
		// Tapping the box clears the placeholder or the last chosen result name.
		textoBuscado.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textoResultado.setText("");
			}
		});

		textoBuscado.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Each change clears the current results first; an empty box runs no query.
				listaBusqueda.setVisibility(View.VISIBLE);
				searchList.clear();
				String buscado = s.toString();

				if (buscado.length() >= 1) {
					mostrarBusqueda(buscado);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				textoResultado.setText("");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		ImageView botonBorrarTexto = (ImageView) getActivity().findViewById(R.id.img_boton_cancel);

		botonBorrarTexto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The text is cleared before the list is hidden because clearing fires
				// afterTextChanged, which makes the list visible again.
				textoBuscado.setText("");
				textoResultado.setText("");
				listaBusqueda.setVisibility(View.GONE);
			}
		});

		// Assigned after the watcher is registered; the watcher only touches it on later text
		// changes.
		listaBusqueda = (ListView) getActivity().findViewById(R.id.listSearch);
		listaBusqueda.setOnScrollListener(scrollListener);

		listaBusqueda.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes searchList, the list mostrarBusqueda built the adapter with.
				SearchItem item = searchList.get(position);
				int idResultClickItem = item.getId();

				Spinner spinner = null;
				int pos = 0;
				// Finds the ingredient whose getId equals the result's id. With no match, pos
				// stays 0 and the placeholder is selected.
				for (int i = 0; i < valuesPA.size(); i++) {
					int idSpinner = valuesPA.get(i).getId();
					if (idSpinner == idResultClickItem) {
						pos = i;
						break;
					}
				}

				spinner = (Spinner) getActivity().findViewById(R.id.spinner_pas);
				// Changing the selection runs SpinnerPasListener, which reloads the presentations.
				spinner.setSelection(pos);

				listaBusqueda.setVisibility(View.GONE);
				// The chosen name is written after the box is cleared, because the box's
				// beforeTextChanged empties textoResultado.
				textoBuscado.setText("");
				textoResultado.setText(item.getDisplayName());

				hideSoftKeyboard(getActivity());

			}
		});

	}

	/**
	 * Runs one database search per call, which is once per non-empty edit, and swaps in a new
	 * adapter over the returned list. If open or the query throws, the error is logged and
	 * searchList stays as the caller left it, which is cleared.
	 */
	private void mostrarBusqueda(String buscado) {

		BuscadorDataSource datasource = new BuscadorDataSource(this.getActivity());
		try {
			datasource.open();
			searchList = datasource.getSearch(buscado);
		} catch (Exception e1) {
			LogIdoctus.e(TAG, "Error:" + e1.getCause(), e1);
		}

		searchAdapter = new SearchAdapter(this.getActivity(), searchList);
		listaBusqueda.setAdapter(searchAdapter);

		// close is called even after a failed open or query.
		datasource.close();
	}

	/**
	 * Handles the info row and the disclaimer link. The disclaimer and calculations cases return
	 * after starting an activity. The other cases set message and fall through to one shared
	 * dialog. message persists in the instance between clicks.
	 */
	private class MyButtonListener implements View.OnClickListener {

		
		private String message;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.ver_mas:
				Intent idi = new Intent(DCFragment.this.getActivity(), ShowDisclaimerActvity.class);
				idi.putExtra("texto", getResources().getString(R.string.ID_3814_disclaimer));
				idi.putExtra("screen", "/Herramientas/Dosis pediatrica");
				startActivity(idi);
				return;

			case R.id.button_calculos:
				Intent intent = new Intent(DCFragment.this.getActivity(), VerCalculosActivity.class);
				// Sends the ingredient, presentation, tipo, finalDose and the shown age and weight
				// labels; finalDose and the labels come from the last bar change.
				intent.putExtra("pa", activeIngr);
				intent.putExtra("presentacion", item);
				intent.putExtra("tipo", tipo);
				intent.putExtra("dose", finalDose);
				intent.putExtra("edad", edad);
				intent.putExtra("peso", peso);
				DCFragment.this.getActivity().startActivity(intent);
				return;

			case R.id.button_caution:
				try {
					message = finalDose.getCautionUse();
					if (doseUtils.isPrecaucionDosis()) {
						// With empty caution text the result starts with two newlines; trim
						// removes them, so only the disclaimer shows.
						message += "\n\n" + getResources().getString(R.string.ID_3814_disclaimer_forma_farma);
					}
					message = message.trim();

					try {
						JSONObject params = new JSONObject();
						try {
							// pa is the fragment's argument ingredient, not the spinner selection.
							// If reading its name throws, the outer catch skips the trace and the
							// dialog still shows.
							params.put("nombre_pa", pa.getNombre());
						} catch (JSONException e1) {
							LogIdoctus.e(TAG, "JSONException - onListItemClick()", e1);
						}

						sendTrazaScreen("/Herramientas/Dosis pediatrica/Precauciones",
								params);

					} catch (Exception e) {
					}
				} catch (Exception e) {
				}

				break;

			case R.id.button_special:
				message = finalDose.getSpecialSituation();
				break;

			case R.id.button_comment:
				message = finalDose.getCommentary();
				try {
					JSONObject params = new JSONObject();
					try {
						params.put("nombre_pa", pa.getNombre());
					} catch (JSONException e1) {
						LogIdoctus.e(TAG, "JSONException - onListItemClick()", e1);
					}

					sendTrazaScreen("/Herramientas/Dosis pediatrica/ComentariosDosificacion", params);

				} catch (Exception e) {
				}
				break;

			case R.id.button_fuentes:
				message = getResources().getString(R.string.ID_3814_fuentes);
				break;
			}

			// message comes from the case above, and the dialog's only button just closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message).setTitle(R.string.ID_0000_informacion);
			builder.setPositiveButton(R.string.ID_0000_aceptar, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// No necesitamos hacer nada
				}
			});

			AlertDialog executor = builder.create();
			executor.show();
		}
	}

	/**
	 * Any scroll-state change moves focus from the search box to the list and hides the keyboard.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			textoBuscado.clearFocus();

			view.requestFocus();
			hideSoftKeyboard(getActivity());

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Resets every result view and both bars, then loads the chosen ingredient's presentations
	 * into spinner_pres with a placeholder first. For the id 0 placeholder, it hides both bars and
	 * gives spinner_pres a one-entry adapter with no listener, so no presentation logic can run.
	 */
	private class SpinnerPasListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			hayTramo = false;
			extraInfo.setVisibility(View.GONE);
			ageSeekBar.setProgress(0);
			weightSeekBar.setProgress(0);
			textViewDose.setText("");
			textViewSeekBarAge.setText("");
			textViewSeekBarWeight.setText("");
			textViewDatosPaciente.setText(R.string.ID_3814_datos_paciente);
			activeIngr = (ActiveIngredient) parent.getItemAtPosition(pos);
			// Spinner
			if (activeIngr.getId() != 0) {

				PresentationDataSource datasource = new PresentationDataSource(
						DCFragment.this.getActivity());
				datasource.open();
				presentations = datasource.getAllPresentations(activeIngr.getId());
				datasource.close();

				final Presentation presentation = new Presentation();
				presentation.setAdministration(
						DCFragment.this.getResources().getString(R.string.ID_3814_seleccionar_presentacion));
				// Volume and concentration -1 and an empty unit fill the placeholder;
				// SpinnerPresListener skips position 0 in any case.
				presentation.setVolume(-1);
				presentation.setConcentration(-1);
				presentation.setConcentrationUnit("");
				presentations.add(0, presentation);

				PresentationAdapter adapter2 = new PresentationAdapter(presentations, DCFragment.this);
				final Spinner spinnerPres = (Spinner) getActivity().findViewById(R.id.spinner_pres);
				spinnerPres.setAdapter(adapter2);
				// The presentation listener is attached only for a real ingredient.
				spinnerPres.setOnItemSelectedListener(new SpinnerPresListener());

				try {
					JSONObject params = new JSONObject();
					try {
						params.put("nombre_pa", activeIngr.getName());
					} catch (JSONException e1) {
					}

					sendTrazaEvent("/Herramientas/Dosis pediatrica/Evento/Seleccionar principio activo", params);
				} catch (Exception e) {
				}

			} else {
				ageSeekBar.setVisibility(View.GONE);
				weightSeekBar.setVisibility(View.GONE);
				
				Spinner spinnerPres = (Spinner) getActivity().findViewById(R.id.spinner_pres);
				List<String> elementos = new ArrayList<String>();
				elementos.add(DCFragment.this.getResources().getString(R.string.ID_3814_seleccionar_presentacion));
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(DCFragment.this.getActivity(),
						R.layout.row_spinner, elementos);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerPres.setAdapter(adapter);
				spinnerPres.setOnItemSelectedListener(null);

			}
			
			hideSoftKeyboard(getActivity());
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Clears all patient input, reloads doses for the chosen presentation and picks the input mode
	 * from the first dose whose three flags match a listed combination. An age flag with any
	 * weight flag shows both bars (tipo 2). The age flag alone shows the age bar (tipo 1). A
	 * weight flag alone shows the weight bar (tipo 0). With all flags 0, no bar is shown and a
	 * fixed dose is displayed directly.
	 */
	private class SpinnerPresListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			hayTramo = false;
			ageSeekBar.setProgress(0);
			weightSeekBar.setProgress(0);
			textViewDose.setText("");
			textViewSeekBarAge.setText("");
			textViewSeekBarWeight.setText("");
			// The patient data of the previous presentation must not carry over.
			doseUtils.setAge(null);
			doseUtils.setWeight(null);
			edad = "";
			peso = "";

			// After this doses is never null, so the bar handlers can iterate it; for position 0
			// it stays empty.
			if (doses != null) {
				doses.clear();
			} else {
				doses = new ArrayList<Dose>();
			}
			if (pos != 0) {
				item = (Presentation) parent.getItemAtPosition(pos);

				PresentationDataSource datasource = new PresentationDataSource(
						DCFragment.this.getActivity());

				datasource.open();

				doses = datasource.getDosesDataWithPresentationId(item.getIdPresentation());

				datasource.close();

				// check presentation doses
				int i = 0;
				int forSize = doses.size();
				for (Dose dose2 : doses) {
					// Only doses carrying this presentation's id decide the mode.
					if (item.getIdPresentation() == dose2.getIdPresentation()) {

						if ((dose2.getDoseTramoAge() == 1) && (dose2.getDoseTramoKg() == 1)
								&& (dose2.getDoseKg() == 1)) {
							ageSeekBar.setVisibility(View.VISIBLE);
							weightSeekBar.setVisibility(View.VISIBLE);
							infoAge.setVisibility(View.VISIBLE);
							infoWeight.setVisibility(View.VISIBLE);
							textViewDatosPaciente.setText(datosPacienteEdadPeso);
							tipo = 2;
							break;
						} else if ((dose2.getDoseTramoAge() == 1) && (dose2.getDoseTramoKg() == 1)
								&& (dose2.getDoseKg() == 0)) {
							ageSeekBar.setVisibility(View.VISIBLE);
							weightSeekBar.setVisibility(View.VISIBLE);
							infoAge.setVisibility(View.VISIBLE);
							infoWeight.setVisibility(View.VISIBLE);

							textViewDatosPaciente.setText(datosPacienteEdadPeso);
							
							tipo = 2;
							break;
						} else if ((dose2.getDoseTramoAge() == 1) && (dose2.getDoseTramoKg() == 0)
								&& (dose2.getDoseKg() == 1)) {
							ageSeekBar.setVisibility(View.VISIBLE);
							weightSeekBar.setVisibility(View.VISIBLE);
							infoAge.setVisibility(View.VISIBLE);
							infoWeight.setVisibility(View.VISIBLE);
							tipo = 2;
							textViewDatosPaciente.setText(datosPacienteEdadPeso);
							break;
						} else if ((dose2.getDoseTramoAge() == 0) && (dose2.getDoseTramoKg() == 1)
								&& (dose2.getDoseKg() == 1)) {
							ageSeekBar.setVisibility(View.GONE);
							weightSeekBar.setVisibility(View.VISIBLE);
							infoAge.setVisibility(View.GONE);
							infoWeight.setVisibility(View.VISIBLE);
							textViewDatosPaciente.setText(datosPacientePeso);
							
							tipo = 0;
							break;
						} else if ((dose2.getDoseKg() == 0) && (dose2.getDoseTramoAge() == 1)
								&& (dose2.getDoseTramoKg() == 0)) {
							ageSeekBar.setVisibility(View.VISIBLE);
							weightSeekBar.setVisibility(View.GONE);
							infoAge.setVisibility(View.VISIBLE);
							infoWeight.setVisibility(View.GONE);
							textViewDatosPaciente.setText(datosPacienteEdad);
							tipo = 1;
							break;
						} else if ((dose2.getDoseTramoAge() == 0) && (dose2.getDoseKg() == 1)
								&& (dose2.getDoseTramoKg() == 0)) {
							ageSeekBar.setVisibility(View.GONE);
							weightSeekBar.setVisibility(View.VISIBLE);
							infoAge.setVisibility(View.GONE);
							infoWeight.setVisibility(View.VISIBLE);
							textViewDatosPaciente.setText(datosPacientePeso);
							
							tipo = 0;
							break;
						} else if ((dose2.getDoseTramoAge() == 0) && (dose2.getDoseKg() == 0)
								&& (dose2.getDoseTramoKg() == 1)) {
							ageSeekBar.setVisibility(View.GONE);
							weightSeekBar.setVisibility(View.VISIBLE);
							infoAge.setVisibility(View.GONE);
							infoWeight.setVisibility(View.VISIBLE);
							textViewDatosPaciente.setText(datosPacientePeso);
							tipo = 0;
							break;
						} else if ((dose2.getDoseTramoAge() == 0) && (dose2.getDoseKg() == 0)
								&& (dose2.getDoseTramoKg() == 0)) {
							ageSeekBar.setVisibility(View.GONE);
							weightSeekBar.setVisibility(View.GONE);
							infoAge.setVisibility(View.GONE);
							infoWeight.setVisibility(View.GONE);
							tipo = 0;
							// i counts the all-zero doses before this one, so the fixed dose is
							// shown only when that count reaches forSize - 1. With three doses all
							// flagged 0, the third is shown.
							if (forSize - 1 == i) {
								// Every branch formats the dose with calculateStaticDoiss against
								// the chosen presentation.
								String dosisCompleta = "";
								if (dose2.getIdPresentation() == 197) {
									dosisCompleta = calculateStaticDoiss(dose2, item);
									textViewDose.setText(dosisCompleta);
								} else if (dose2.getIdPresentation() == 92) {
									dosisCompleta = calculateStaticDoiss(dose2, item);
									textViewDose.setText(dosisCompleta);

								} else if (dose2.getIdPresentation() == 93) {
									dosisCompleta = calculateStaticDoiss(dose2, item);
									textViewDose.setText(dosisCompleta);
								} else if (dose2.getIdPresentation() == 85) {
									dosisCompleta = calculateStaticDoiss(dose2, item);
									textViewDose.setText(dosisCompleta);
								} else if (dose2.getIdPresentation() == 133) {
									dosisCompleta = calculateStaticDoiss(dose2, item);
									textViewDose.setText(dosisCompleta);
								} else if (dose2.getIdPresentation() == 134) {
									dosisCompleta = calculateStaticDoiss(dose2, item);
									textViewDose.setText(dosisCompleta);
								} else {
									dosisCompleta = calculateStaticDoiss(dose2, item);
									textViewDose.setText(dosisCompleta);
								}

								// Set directly because no calculation goes through DoseUtils. The
								// caution button here depends only on the dose's own text, and
								// calculations stay hidden.
								finalDose = dose2;
								extraInfo.setVisibility(View.VISIBLE);
								if (dose2.getCautionUse().equalsIgnoreCase("")) {
									cautionButton.setVisibility(View.GONE);
								} else {
									cautionButton.setVisibility(View.VISIBLE);
								}
								if (dose2.getSpecialSituation().equalsIgnoreCase("")) {
									specialButton.setVisibility(View.GONE);
								} else {
									specialButton.setVisibility(View.VISIBLE);
								}
								if (dose2.getCommentary().equalsIgnoreCase("")) {
									commentButton.setVisibility(View.GONE);
								} else {
									commentButton.setVisibility(View.VISIBLE);
								}
								fuentesButton.setVisibility(View.VISIBLE);
								calculosButton.setVisibility(View.GONE);

								break;
							}
							i++;
						}
					}
				}

			} else {
				// The placeholder hides both bars; doses was already cleared above.
				ageSeekBar.setVisibility(View.GONE);
				weightSeekBar.setVisibility(View.GONE);
			}
			
			
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
	
	/**
	 * Opens the ingredient sheet with the id in a Bundle under "id". When
	 * Utils.isIdoctusPediatrico is true, it sends an implicit OPEN_CLEAN intent to the external
	 * package if Herramientas finds it installed, or opens that package's store listing otherwise.
	 * When it is false, it uses the inherited navigation with the same action string and bundle.
	 */
	private void openFichaPa(int idPasi) {
		Bundle bundle = new Bundle();
		bundle.putInt("id", idPasi);
		if(Utils.isIdoctusPediatrico(getContext())) {
			if (Herramientas.isAppInstalada(getContext(), "com.cymezo.android.apps.idoctus")) {
				Intent intent = new Intent();
				intent.setAction("com.cymezo.android.apps.idoctus.OPEN_CLEAN");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("accion", "idoctus://ficha/pa");
				intent.putExtra("midata", bundle);

				getContext().startActivity(intent);
			}else {
				 Utils.openAppInPlayStore(getActivity(), "com.cymezo.android.apps.idoctus");
			}
		}else {
			navigation.goIdoctusOpenClean("idoctus://ficha/pa", bundle);
		}
		

	}


}
