/*
 * Reads one zone entry from the login codes and copies each parsed value into a Zona object, which
 * ItemLoginCodigos collects in its mzonas list.
 */
package com.cymezo.core.idoctus.model.entities.user;

import com.cymezo.core.idoctus.common.LogIdoctus;

import org.json.JSONException;
import org.json.JSONObject;

class ItemLoginZona {
	protected static final String TAG = "ItemLoginZona";
	private String zona = "";
	private String acceso = "";
	private Zona mZona =  new Zona();
	private String TextoZona = "";
	
	public ItemLoginZona(JSONObject json) {
		
		try {
			this.acceso = json.getString("acceso");
			// acceso must be an integer string. For text like "abc", Integer.valueOf throws
			// NumberFormatException, which this catch does not handle, so it leaves the
			// constructor. The string is stored before the conversion.
			mZona.setAcceso(Integer.valueOf(acceso));
		}catch(JSONException e){
			LogIdoctus.e(TAG, "JSONException - acceso ", e);
		}
		try {
			this.zona = json.getString("zona");
			mZona.setName(zona);
		}catch(JSONException e){
			LogIdoctus.e(TAG, "JSONException - zona ", e);
		}
		try {
			this.TextoZona = json.getString("texto");
			mZona.setTextoZona(TextoZona);
		}catch(JSONException e){
			LogIdoctus.e(TAG, "JSONException - texto ", e);
		}
	}
	
	public Zona getmZona() {
		return mZona;
	}

	public void setmZona(Zona mZona) {
		this.mZona = mZona;
	}

	public String getZona() {
		return this.zona;
	}
	public void setZona(String zona) {
		this.zona = zona;
	}
	public String getAcceso() {
		return this.acceso;
	}
	public void setAcceso(String acceso) {
		this.acceso = acceso;
	}
	
	
}
