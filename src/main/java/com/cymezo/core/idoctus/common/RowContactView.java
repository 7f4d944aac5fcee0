/*
 * Contact row that shows mail, call and web icons. Mail and web are handed to ContactUtils. Call
 * adds a phone-choice overlay inside layPadre, and tapping a number or the overlay's background
 * removes it. The creator must set context, navigationCore, callbackNavigation and layPadre after
 * building the view, because the constructor leaves them unset and the listeners read them.
 */
package com.cymezo.core.idoctus.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.utils.ContactUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.tools.IdoctusCallback;

//clase para cargar las filas de la tab de contacto

public class RowContactView extends LinearLayout {
	private static final String TAG = "RowContactView";
	private ImageView imgPhone,imgMail;
	/**
	 * The listeners use this field, not the constructor's argument, so it has to be assigned from
	 * outside.
	 */
	public Context context;
	public NavigationCore navigationCore;
	public IdoctusCallback callbackNavigation;
	
	/**
	 * onclick genérico para los elementos del menu
	 */
	OnClickListener myClick = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_mail){
				ContactUtils.sendMailSoporte(navigationCore,context);
			}else if(v.getId() == R.id.btn_call){
				showAlertDialog();
			}else if(v.getId() == R.id.icon_world){
				ContactUtils.openWeb(callbackNavigation,context);
			}
		}
	};
	
	/**
	 * onclick de los números de los paises
	 */
	OnClickListener btnPaisesListener = new OnClickListener() {			
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			//fuerza a que se elimine la ventana emergente
			alertDialog.removeAllViews();
			// The overlay is removed before the dial intent so it does not stay on screen,
			// whatever the outcome of the call.
			layPadre.removeView(alertDialog);
			alertDialog = null;
			
			if(v.getId() == R.id.tlf_es){
				try {
					Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:+34900000000"));
					context.startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					Utils.alerta(getResources().getString(R.string.ID_0300_num_telefono)+" +34 900000000",context);
				}
			}else if(v.getId() == R.id.tlf_mx){
				try {
					Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:+(52-55)50000000"));
					context.startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					Utils.alerta(getResources().getString(R.string.ID_0300_num_telefono)+" +(52-55) 5000 0000",context);
				}
			}
		}
	};
	
	
	//arma y carga los datos correspondientes a este tipo de layout
	public RowContactView(Context context, AttributeSet set) {
		super(context, set);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.row_contact, this, true);
		
		// Expects the root of row_contact to be a LinearLayout that holds the three icons.
		LinearLayout layout = (LinearLayout)this.getChildAt(0);
		
		imgMail = (ImageView)layout.findViewById(R.id.btn_mail);
		imgMail.setOnClickListener(myClick);
		
		imgPhone = (ImageView)layout.findViewById(R.id.btn_call);
		imgPhone.setOnClickListener(myClick);
		layout.findViewById(R.id.icon_world).setOnClickListener(myClick);
	}
	
	/**
	 * Non-null only while the overlay exists. Each way of closing it sets it back to null, so the
	 * next call inflates a fresh one.
	 */
	public RelativeLayout alertDialog = null;
	public RelativeLayout layPadre = null;// Involucro que contendrá al alertDialog
	
	protected void showAlertDialog(){
		try{
			if(alertDialog == null){
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				alertDialog = (RelativeLayout) inflater.inflate(R.layout.alert_dialog_phones,null);
			}
			TextView tlf_es = (TextView)alertDialog.findViewById(R.id.tlf_es);
			tlf_es.setOnClickListener(btnPaisesListener);
			TextView tlf_mx = (TextView)alertDialog.findViewById(R.id.tlf_mx);
			tlf_mx.setOnClickListener(btnPaisesListener);
	        
	        alertDialog.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//fuerza a que se elimine la ventana emergente al pulsar fuera de los números
					alertDialog.removeAllViews();
					layPadre.removeView(alertDialog);
					alertDialog = null;
				}
			});
			(layPadre).addView(alertDialog);
			
			// Puts the numbers halfway down. With a container 1000 px tall the top padding is 500
			// px. Before layout getHeight is 0.
			int altoTotal = layPadre.getHeight();
			//se coloca a la mitad de la altura del contenedor
			alertDialog.setPadding(alertDialog.getPaddingLeft(), altoTotal/2, alertDialog.getPaddingRight(), alertDialog.getPaddingBottom());			
				  
		}catch (Exception e) {
			// A null exception message is dropped by LogIdoctus, so nothing may be printed.
			LogIdoctus.w(TAG, e.getMessage());
		}
	}
}
