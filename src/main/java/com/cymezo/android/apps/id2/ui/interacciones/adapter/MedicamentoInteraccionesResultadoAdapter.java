/*
 * Renders LocalInteraccionResultado items with one recycled layout,
 * row_medicamento_interacciones_resultado, in three shapes chosen by each item's getCabeceraLista
 * value. The shapes are a header row with two fixed info strings, a disclaimer row showing only
 * the disclaimer blocks, and an interaction row with a severity icon and four text fields. getView
 * dispatches to vistaPrimeraFila, vistaDisclaimer or vistaRestoFilas. Because one view can be
 * reused for any shape, each of these methods sets the visibility of every container it depends
 * on, and formatoSubtexto shows or collapses the TextViews.
 */
package com.cymezo.android.apps.id2.ui.interacciones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.android.apps.id2.R;
import com.cymezo.core.idoctus.model.entities.interacciones.LocalInteraccionResultado;

import java.util.ArrayList;

public class MedicamentoInteraccionesResultadoAdapter extends BaseAdapter {

    /**
     * These are the values getView compares against getCabeceraLista. CABECERA_NO and
     * CABECERA_INTERACCION both lead to vistaRestoFilas, so they render identically.
     */
    public static int CABECERA_NO = 0;
    public static int CABECERA_INTERACCION_OTRA_INFORMACION = 1;
    public static int CABECERA_INTERACCION = 2;
    public static int CABECERA_DISCLAIMER = 3;

    private final ArrayList<LocalInteraccionResultado> searchList;
    private final Context context;
    /**
     * Read only by vistaRestoFilas, where it toggles the flecha view; header and disclaimer rows
     * leave flecha as it is.
     */
    private boolean showGolondrina;
    private final String textoInfo1;
    private final String textoInfo2;


    public MedicamentoInteraccionesResultadoAdapter(Context context, ArrayList<LocalInteraccionResultado> searchList, boolean showGolondrina) {
        this.searchList = searchList;
        this.context = context;
        this.showGolondrina = showGolondrina;
        // Both header strings are resolved from resources once, here, and reused on every header
        // row.
        textoInfo1 = context.getResources().getString(R.string.ID_3500_detalle_de_interacciones);
        textoInfo2 = context.getResources().getString(R.string.ID_3500_informacion_detallada);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final LocalInteraccionResultado currentRule = searchList.get(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_medicamento_interacciones_resultado, null);
        }

        // A value other than the four constants matches no branch, so the view is returned as the
        // previous row or the inflater left it.
        if (currentRule.getCabeceraLista() == CABECERA_NO) {
            vistaRestoFilas(currentRule, convertView);
        } else if (currentRule.getCabeceraLista() == CABECERA_INTERACCION_OTRA_INFORMACION) {
            vistaPrimeraFila(currentRule, convertView);
        } else if (currentRule.getCabeceraLista() == CABECERA_INTERACCION) {
            vistaRestoFilas(currentRule, convertView);
        } else if (currentRule.getCabeceraLista() == CABECERA_DISCLAIMER) {
            vistaDisclaimer(currentRule, convertView);
        }

        return convertView;
    }

    /**
     * Header row: the severity icon keeps its space but is hidden (INVISIBLE), capaCabecera and
     * int_med_row are shown, and both disclaimer blocks are hidden. Only TextView02 ends up
     * visible, showing textoInfo2; TextView03 and TextView04 collapse to height 0.
     */
    private void vistaPrimeraFila(LocalInteraccionResultado interaccionResultado, View convertView) {

        ImageView imgGravedad = (ImageView) convertView.findViewById(R.id.imgGravedad);
        imgGravedad.setVisibility(View.INVISIBLE);

        LinearLayout capaCabecera = (LinearLayout) convertView.findViewById(R.id.capaCabecera);
        capaCabecera.setVisibility(View.VISIBLE);

        LinearLayout capaDisclaimer = (LinearLayout) convertView.findViewById(R.id.capaDisclaimer);
        capaDisclaimer.setVisibility(View.GONE);

        LinearLayout capaDisclaimer2 = (LinearLayout) convertView.findViewById(R.id.capaDisclaimer2);
        capaDisclaimer2.setVisibility(View.GONE);

        RelativeLayout intMedRow = (RelativeLayout) convertView.findViewById(R.id.int_med_row);
        intMedRow.setVisibility(View.VISIBLE);

        final TextView textView01 = (TextView) convertView.findViewById(R.id.TextView01);
        // formatoSubtexto sets the text and a WRAP_CONTENT height, but the GONE that follows
        // removes the view from layout, so textoInfo1 does not appear on this row.
        formatoSubtexto(textView01, textoInfo1);
        textView01.setVisibility(View.GONE);

        final TextView textView02 = (TextView) convertView.findViewById(R.id.TextView02);
        formatoSubtexto(textView02, textoInfo2);

        final TextView textView03 = (TextView) convertView.findViewById(R.id.TextView03);
        formatoSubtexto(textView03, "");

        final TextView textView04 = (TextView) convertView.findViewById(R.id.TextView04);
        formatoSubtexto(textView04, "");


    }

    /**
     * Disclaimer row: only capaDisclaimer and capaDisclaimer2 are shown. Each TextView is first
     * collapsed by formatoSubtexto and then set GONE, so a later vistaRestoFilas on the same
     * recycled view must restore their visibility.
     */
    private void vistaDisclaimer(LocalInteraccionResultado interaccionResultado, View convertView) {
        ImageView imgGravedad = (ImageView) convertView.findViewById(R.id.imgGravedad);
        imgGravedad.setVisibility(View.INVISIBLE);

        LinearLayout capaCabecera = (LinearLayout) convertView.findViewById(R.id.capaCabecera);
        capaCabecera.setVisibility(View.GONE);

        LinearLayout capaDisclaimer = (LinearLayout) convertView.findViewById(R.id.capaDisclaimer);
        capaDisclaimer.setVisibility(View.VISIBLE);

        LinearLayout capaDisclaimer2 = (LinearLayout) convertView.findViewById(R.id.capaDisclaimer2);
        capaDisclaimer2.setVisibility(View.VISIBLE);

        RelativeLayout intMedRow = (RelativeLayout) convertView.findViewById(R.id.int_med_row);
        intMedRow.setVisibility(View.GONE);

        final TextView textView01 = (TextView) convertView.findViewById(R.id.TextView01);
        formatoSubtexto(textView01, "");
        textView01.setVisibility(View.GONE);

        final TextView textView02 = (TextView) convertView.findViewById(R.id.TextView02);
        formatoSubtexto(textView02, "");
        textView02.setVisibility(View.GONE);

        final TextView textView03 = (TextView) convertView.findViewById(R.id.TextView03);
        formatoSubtexto(textView03, "");
        textView03.setVisibility(View.GONE);

        final TextView textView04 = (TextView) convertView.findViewById(R.id.TextView04);
        formatoSubtexto(textView04, "");
        textView04.setVisibility(View.GONE);

    }


    /**
     * Interaction row: shows the severity icon and int_med_row, hides the header and disclaimer
     * blocks, then fills the four TextViews from the item, collapsing any whose text is null or
     * empty.
     */
    private void vistaRestoFilas(LocalInteraccionResultado interaccionResultado,View convertView) {
        ImageView imgGravedad = (ImageView) convertView.findViewById(R.id.imgGravedad);
        imgGravedad.setVisibility(View.VISIBLE);

        LinearLayout capaCabecera = (LinearLayout) convertView.findViewById(R.id.capaCabecera);
        capaCabecera.setVisibility(View.GONE);

        LinearLayout capaDisclaimer = (LinearLayout) convertView.findViewById(R.id.capaDisclaimer);
        capaDisclaimer.setVisibility(View.GONE);

        LinearLayout capaDisclaimer2 = (LinearLayout) convertView.findViewById(R.id.capaDisclaimer2);
        capaDisclaimer2.setVisibility(View.GONE);

        RelativeLayout intMedRow = (RelativeLayout) convertView.findViewById(R.id.int_med_row);
        intMedRow.setVisibility(View.VISIBLE);

        ImageView flecha = (ImageView) convertView.findViewById(R.id.flecha);

        //flecha se muestra según el valor de la variable showGolondrina que viene de lanzar el adaptador aqui
        if (showGolondrina) {
            flecha.setVisibility(View.VISIBLE);
        } else {
            flecha.setVisibility(View.GONE);
        }

        String texto01 = "";
        String subtexto01 = "";
        String texto02 = "";
        String subtexto02 = "";

        if (interaccionResultado.getTexto1() != null) {
            texto01 = interaccionResultado.getTexto1();
        }

        if (interaccionResultado.getSubtexto1() != null) {
            subtexto01 = interaccionResultado.getSubtexto1();
        }

        if (interaccionResultado.getTexto2() != null) {
            texto02 = interaccionResultado.getTexto2();
        }

        if (interaccionResultado.getSubtexto2() != null) {
            subtexto02 = interaccionResultado.getSubtexto2();
        }

        //comprobar la severidad y añadir su icono de color correspondiente
        if (interaccionResultado.getSeveridad() <= 3) {
            imgGravedad.setImageResource(R.drawable.square_green_line_5);
        } else if (interaccionResultado.getSeveridad() > 3 && interaccionResultado.getSeveridad() <= 6) {
            imgGravedad.setImageResource(R.drawable.square_yellow_line_5);
        } else if (interaccionResultado.getSeveridad() > 6 && interaccionResultado.getSeveridad() <= 10) {
            imgGravedad.setImageResource(R.drawable.square_red_line_5);
        }

        final TextView textView01 = (TextView) convertView.findViewById(R.id.TextView01);
        formatoSubtexto(textView01, texto01);
        // Forced VISIBLE because header and disclaimer rows leave TextView01 GONE; with an empty
        // texto01 it is visible but 0 high. The other three need no forcing, since formatoSubtexto
        // replaces a leftover GONE with VISIBLE or INVISIBLE.
        textView01.setVisibility(View.VISIBLE);

        final TextView textView02 = (TextView) convertView.findViewById(R.id.TextView02);
        formatoSubtexto(textView02, subtexto01);

        final TextView textView03 = (TextView) convertView.findViewById(R.id.TextView03);
        formatoSubtexto(textView03, texto02);

        final TextView textView04 = (TextView) convertView.findViewById(R.id.TextView04);
        formatoSubtexto(textView04, subtexto02);
    }

    /**
     * Null or empty text gives INVISIBLE, height 0 and no text; otherwise the view gets VISIBLE,
     * WRAP_CONTENT and the text. Callers that need GONE set it after this call.
     */
    private void formatoSubtexto(TextView tv, String textoSubtexto) {

        if (textoSubtexto == null || textoSubtexto.length() == 0) {
            tv.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = 0;
            tv.setLayoutParams(params);
            tv.setText("");
        } else {
            tv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tv.setLayoutParams(params);
            tv.setText(textoSubtexto);
        }
    }

    @Override
    public int getCount() {
        return this.searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return position;
    }

}
