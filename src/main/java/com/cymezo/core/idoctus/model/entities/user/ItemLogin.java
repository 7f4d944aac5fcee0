/*
 * Builds the login response model from a JSONObject: the session id and session name strings, plus
 * nested ItemLoginUser and ItemLoginCodigos objects built from the "user" and "codigos"
 * sub-objects. Each key is read in its own try block. A missing or mistyped key is logged, that
 * field keeps its default, and the remaining keys still parse.
 */
package com.cymezo.core.idoctus.model.entities.user;

import com.cymezo.core.idoctus.common.LogIdoctus;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemLogin {
	protected static final String TAG = "ItemLogin";
	private String sessid = "";
	private String session_name = "";
	/**
	 * These start as empty objects, so getUser and getCodigos return non-null when the JSON lacks
	 * these keys or the no-arg constructor is used, unless a setter replaces them.
	 */
	public ItemLoginUser user = new ItemLoginUser();
	public ItemLoginCodigos codigos = new ItemLoginCodigos();

	public ItemLogin(JSONObject json) {
		try {
			this.sessid = json.getString("sessid");
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - sessid ", e);
		}
		try {
			this.session_name = json.getString("session_name");
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - session_name ", e);
		}
		try {
			this.user = new ItemLoginUser(json.getJSONObject("user"));
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - user ", e);
		}
		try {
			this.codigos = new ItemLoginCodigos(json.getJSONObject("codigos"));
		} catch (JSONException e) {
			LogIdoctus.e(TAG, "JSONException - codigos ", e);
		}
	}

	public ItemLogin() {
	}

	public String getSessid() {
		return this.sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public String getSession_name() {
		return this.session_name;
	}

	public void setSession_name(String session_name) {
		this.session_name = session_name;
	}

	public ItemLoginUser getUser() {
		return this.user;
	}

	public void setUser(ItemLoginUser user) {
		this.user = user;
	}

	public ItemLoginCodigos getCodigos() {
		return this.codigos;
	}

	public void setCodigos(ItemLoginCodigos codigos) {
		this.codigos = codigos;
	}
	
	

}
