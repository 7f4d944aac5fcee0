/*
 * Holds one entry of a user field array as its "value", "safe_value" and "format" strings. Any key
 * that is missing or can't be read as a string is ignored silently and stays an empty string.
 */
package com.cymezo.core.idoctus.model.entities.user;

import org.json.JSONException;
import org.json.JSONObject;

class ItemLoginField {
	private String value = "";
	private String safe_value = "";
	private String format = "";
	
	
	public ItemLoginField(JSONObject json) {
		try {
			this.value = json.getString("value");
		}catch(JSONException e){
		}
		try {
			this.safe_value = json.getString("safe_value");
		}catch(JSONException e){
		}
		try {
			this.format = json.getString("format");
		}catch(JSONException e){
		}
	}
	
	public String getValue() {
		return this.value;
	}
	public String getSafe_value() {
		return this.safe_value;
	}
	public String getFormat() {
		return this.format;
	}
	
	
}
