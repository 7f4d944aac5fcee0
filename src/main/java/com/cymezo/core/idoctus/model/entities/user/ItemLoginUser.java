/*
 * Parses the user part of the login response into uid and name strings plus three lists of
 * ItemLoginField. Each list is read from the "und" array nested in "field_nombre",
 * "field_apellidos" or "field_tratamiento". The name getters join the safe_value of each entry,
 * while getTratamiento reads the plain value of the first treatment entry.
 */
package com.cymezo.core.idoctus.model.entities.user;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemLoginUser {
	protected static final String TAG = "ItemLoginUser";
	private String uid = "";
	private String name = "";
	public ArrayList<ItemLoginField> field_nombres = new ArrayList<ItemLoginField>();
	public ArrayList<ItemLoginField> field_apellidos = new ArrayList<ItemLoginField>();
	public ArrayList<ItemLoginField> field_tratamientos = new ArrayList<ItemLoginField>();

	public ItemLoginUser(JSONObject json) {
		JSONArray jArray;
		try {
			this.uid = json.getString("uid");
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - uid ", e);
		}

		try {
			this.name = json.getString("name");
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - name ", e);
		}

		try {
			// Both the object and its "und" array must exist. If either is missing, the list stays
			// empty; if entry i fails, the entries before it are kept.
			jArray = json.getJSONObject("field_nombre").getJSONArray("und");
			this.field_nombres = new ArrayList<ItemLoginField>();
			for (int i = 0; i < jArray.length(); i++) {
				ItemLoginField iflogin = new ItemLoginField(jArray.getJSONObject(i));
				this.field_nombres.add(iflogin);
			}
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - field_nombre ", e);
		}

		try {
			jArray = json.getJSONObject("field_apellidos").getJSONArray("und");
			this.field_apellidos = new ArrayList<ItemLoginField>();
			for (int i = 0; i < jArray.length(); i++) {
				ItemLoginField iflogin = new ItemLoginField(jArray.getJSONObject(i));
				field_apellidos.add(iflogin);
			}
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - field_apellidos ", e);
		}

		try {
			jArray = json.getJSONObject("field_tratamiento").getJSONArray("und");
			field_tratamientos = new ArrayList<ItemLoginField>();
			for (int i = 0; i < jArray.length(); i++) {
				ItemLoginField iflogin = new ItemLoginField(jArray.getJSONObject(i));
				field_tratamientos.add(iflogin);
			}
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - field_tratamientos ", e);
		}
	}

	public ItemLoginUser() {
	}

	public String getUid() {
		return this.uid;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Throws IndexOutOfBoundsException when no treatment entry was parsed, for example when
	 * "field_tratamiento" is absent.
	 */
	public String getTratamiento() {
		return this.field_tratamientos.get(0).getValue();
	}

	/**
	 * Each part ends with a space, so the name "Ana" and the surname "Ruiz" give "Ana Ruiz " with
	 * a trailing space. A user with no entries gives an empty string.
	 */
	public String getNombreApellidos() {
		String combinado = "";
		combinado = getNombres() + getApellidos();
		return combinado;
	}

	public String getApellidos() {
		String apellidos = "";
		for (int i = 0; i < this.field_apellidos.size(); i++) {
			apellidos = apellidos + this.field_apellidos.get(i).getSafe_value() + " ";
		}
		return apellidos;
	}

	public String getNombres() {
		String nombres = "";
		for (int i = 0; i < this.field_nombres.size(); i++) {
			nombres = nombres + this.field_nombres.get(i).getSafe_value() + " ";
		}
		return nombres;
	}
}
