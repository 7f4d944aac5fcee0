/*
 * Parses the codes section of the login response into a session time, a list of zones and a list
 * of sponsors, and exposes them through accessors indexed by position. Each zone is kept twice: as
 * the ItemLoginZona in zonas and as the Zona it built in mzonas. Both are filled in the same loop,
 * so after parsing, index i refers to the same zone in both lists.
 */
package com.cymezo.core.idoctus.model.entities.user;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLoginCodigos {
	protected static final String TAG = "ItemLoginCodigos";
	public ArrayList<ItemLoginZona> zonas = new ArrayList<ItemLoginZona>();
	public ArrayList<Zona> mzonas = new ArrayList<Zona>();
	public ArrayList<ItemLoginPatrocinador> patrocinadores = new ArrayList<ItemLoginPatrocinador>();
	private long tiempo_sesion = 3600L;

	public ItemLoginCodigos(JSONObject json) {
		try {
			this.tiempo_sesion = json.getLong("tiempo_sesion");
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - tiempo_sesion ", e);
			// Restores the 3600 default when "tiempo_sesion" is missing or not a number.
			this.tiempo_sesion = 3600L;
		}
		try {
			JSONArray jArray = json.getJSONArray("zonas");
			// zonas is replaced but mzonas is only appended to. If element i fails, elements 0 to
			// i-1 stay in both lists and the later ones are skipped.
			this.zonas = new ArrayList<ItemLoginZona>();
			for (int i = 0; i < jArray.length(); i++) {
				ItemLoginZona ilg = new ItemLoginZona( jArray.getJSONObject(i));				
				this.zonas.add(ilg);
				this.mzonas.add(ilg.getmZona());
			}
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - zonas ", e);
		}

		try {
			JSONArray jArray = json.getJSONArray("patrocinadores");
			this.patrocinadores = new ArrayList<ItemLoginPatrocinador>();
			for (int i = 0; i < jArray.length(); i++) {
				ItemLoginPatrocinador ilg = new ItemLoginPatrocinador(jArray.getJSONObject(i));
				this.patrocinadores.add(ilg);
			}
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - patrocinadores ", e);
		}
	}

	public ItemLoginCodigos() {
	}

	public long getTiempo_sesion() {
		return this.tiempo_sesion;
	}

	public void setTiempo_sesion(long tiempo_sesion) {
		this.tiempo_sesion = tiempo_sesion;
	}

	public int getZonasSize() {
		return this.zonas.size();
	}

	public int getPatrocinadoresSize() {
		return this.patrocinadores.size();
	}

	public String getZona(int position) {
		return this.zonas.get(position).getZona();
	}

	/**
	 * Changes only the ItemLoginZona string. The Zona at the same index in mzonas keeps its old
	 * name.
	 */
	public void setZona(int position, String zona) {
		this.zonas.get(position).setZona(zona);
	}

	/**
	 * Each sponsor accessor throws IndexOutOfBoundsException when position is outside 0 to
	 * getPatrocinadoresSize() - 1.
	 */
	public String getNombrePatrocinador(int position) {
		return this.patrocinadores.get(position).getNombre();
	}

	public String getUrl_logotipoPatrocinador(int position) {
		return this.patrocinadores.get(position).getUrlLogotipo();
	}

	public String getTextoPatrocinador(int position) {
		return this.patrocinadores.get(position).getTexto();
	}
	
	public String getUrl_logotipoPatrocinador2(int position) {
		return this.patrocinadores.get(position).getUrlLogotipo2();
	}

	public String getTextoPatrocinador2(int position) {
		return this.patrocinadores.get(position).getTexto2();
	}

	public String getLink_imagenPatrocinador(int position) {
		return this.patrocinadores.get(position).getLinkPaginaInicio();
	}

	public ArrayList<Zona> getMzonas() {
		return mzonas;
	}

	public void setMzonas(ArrayList<Zona> mzonas) {
		this.mzonas = mzonas;
	}

}
