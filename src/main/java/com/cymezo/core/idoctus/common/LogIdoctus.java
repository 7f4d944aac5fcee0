/*
 * Wraps android.util.Log, dropping null messages and any level below logLevel.
 */
package com.cymezo.core.idoctus.common;

import android.content.Context;
import android.util.Log;

/**
 * Clase custom para los logs. 
 * 
 * Solo se escriben los mensajes cuyo nivel es igual o superior a logLevel.
 *
 */
public class LogIdoctus {
	
	
	/**
	 * Android's levels go up from VERBOSE through DEBUG, INFO and WARN to ERROR, so at DEBUG every
	 * method here prints. Raising it to WARN would silence d and i.
	 */
	private static final int logLevel = Log.DEBUG;
	
	
	public static final void d(String tag, String msg) {
		if (msg != null)
			if (logLevel <= Log.DEBUG) {
				Log.d(tag, msg);
			}
	}

	public static final void d(String tag, String msg, Throwable tr) {
		if (msg != null)
			if (logLevel <=Log.DEBUG) {
				Log.d(tag, msg, tr);
			}
	}
	
	public static final void i(String tag, String msg) {
		if (msg != null)
			if (logLevel <=Log.INFO) {
				Log.i(tag, msg);
			}
	}
	
	public static final void w(String tag, String msg) {
		if (msg != null)
			if (logLevel <=Log.WARN) {
				Log.w(tag, msg);
			}
	}
	
	public static final void e(String tag, String msg) {
		if (msg != null)
			try {
				// Any NullPointerException thrown while logging is swallowed, so a logging call
				// never breaks its caller.
				if (logLevel <=Log.ERROR) {
					Log.e(tag, msg);
				}
			} catch (NullPointerException e) {
			}
	}
	
	public static final void e(String tag, String msg, Throwable throwable) {
		if (msg != null)
			try {
				if (logLevel <=Log.ERROR) {
					Log.e(tag, msg, throwable);
				}
			} catch (NullPointerException e) {
			}
	}
	
	// No muestra nada
	@SuppressWarnings("unused")
	public static final void toast (Context ctx, String tag, String msg) {
	}
}
