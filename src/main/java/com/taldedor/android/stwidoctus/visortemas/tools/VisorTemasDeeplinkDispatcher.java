package com.taldedor.android.stwidoctus.visortemas.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.taldedor.android.stwidoctus.visortemas.Constantes;
import com.taldedor.android.stwidoctus.visortemas.R;
import com.taldedor.android.stwidoctus.visortemas.activities.IdoctusVideoFullActivity;
import com.taldedor.android.stwidoctus.visortemas.activities.NavegadorArbolSecciones;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_CONTENIDO;
import com.taldedor.android.stwidoctus.visortemas.enumeraciones.TIPO_DEEPLINK;
import com.taldedor.android.stwidoctus.visortemas.fragments.callbackOpenModalMid;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * Clase que gestiona los enlaces DeepLink a contenidos de la librería.
 *
 */
public class VisorTemasDeeplinkDispatcher {
	
	private static final boolean D = false;
	private static final String TAG = "VisorTemasDeeplinkDispt";

	/**
	 * Matches a link ending in .pdf, optionally followed by a query string. It is applied to the
	 * lowercased URL, so ".PDF" matches as well.
	 */
	private static final Pattern patronURLPdf = Pattern.compile(".*\\.pdf(\\?.*)?");

	private final callbackOpenModalMid callbackFragmentWithModalMid;
	private final NavegadorArbolSecciones callbackActivityTema;
	
	/**
	 * Without callbacks, TABLA links open ActivityTablas with no origin content, and IMAGEN links
	 * go to despacharDeepLinkImagen.
	 */
	public VisorTemasDeeplinkDispatcher() {
		this.callbackActivityTema = null;
		this.callbackFragmentWithModalMid = null;
	}

	public VisorTemasDeeplinkDispatcher(callbackOpenModalMid callbackFragmentWithModalMid, NavegadorArbolSecciones callbackActivityTema) {
		this.callbackFragmentWithModalMid = callbackFragmentWithModalMid;
		this.callbackActivityTema = callbackActivityTema;
	}

	/**
	 * Parsea la cadena href proporcionada e intenta responder con la URL según los parámetros indicados.
	 * @param contextoDb El contexto de la base de datos sobre la que se estaban realizando las consultas.
	 * @param ctxLanzador El contexto de Android
	 * @param urlAParsear La String con el href tal y como se ha obtenido de los contenidos consultados.
	 * @param webView Desde donde se ha hecho la petición de despachar el href. Puede ser '<code>null</code>'.
	 * @return Un valor <code>boolean</code> indicando si se ha atendido a la petición de despacho
	 */
	public boolean despacharLink(ContextoVisorTemas contextoDb, Context ctxLanzador, String urlAParsear, WebView webView) {

		// Checks in order: this context's scheme, other contexts' schemes, iDoctus links, then
		// PDFs. False means the caller should load the URL normally.
		if (urlAParsear.toLowerCase().startsWith(contextoDb.getDeepLinkScheme().toLowerCase())) {
			return despacharDeepLink(contextoDb, ctxLanzador, urlAParsear.substring(contextoDb.getDeepLinkScheme().length()));
		} else {
			for (ContextoVisorTemas contextoDbAlternativo : VisorTemasConfig.getContextosDefinidos()) {
				if (! contextoDbAlternativo.equals(contextoDb) && urlAParsear.toLowerCase().startsWith(contextoDbAlternativo.getDeepLinkScheme().toLowerCase())) {
					// NOTA: Usamos el contexto base como origen en el despacho para permitir la 
					// navegación dentro de los temas de la misma biblioteca
					return despacharDeepLink(contextoDb, ctxLanzador, urlAParsear.substring(contextoDbAlternativo.getDeepLinkScheme().length()));
				}
			}

			if (urlAParsear.toLowerCase().startsWith(Constantes.getDeeplinkIdoctus().toLowerCase())) {
				final Uri destinationUri = Uri.parse(urlAParsear);
				// Final copies are needed because the anonymous dialog listeners capture them.
				final Context finalCtxLanzador = ctxLanzador; 
				// The static flag is three-state: null asks the user, false shows a toast, true
				// opens directly. The null case is handled first, so the Boolean is never null
				// when it is unboxed in the next condition.
				if (Constantes.isSolicitarConfirmacionIrIdoctus() && VisorTemasConfig.hasConfirmedQuiereIrAIdoctus == null) {
					//Generamos un AlertDialog con el que el usuario confirme que va a usar iDoctus
					AlertDialog.Builder builder = new AlertDialog.Builder(finalCtxLanzador);
					builder.setTitle(R.string.vt_modal_gotoidoctus_title);
					// The content type is detected from the lowercased URL text, not parsed as a
					// query parameter.
					if (urlAParsear.toLowerCase().indexOf("contenttype=gt") > 0) {
						builder.setMessage(R.string.vt_modal_gotoidoctus_msg_gt);
					} else if (urlAParsear.toLowerCase().indexOf("contenttype=pa") > 0) {
						builder.setMessage(R.string.vt_modal_gotoidoctus_msg_pa);
					} else {
						builder.setMessage(R.string.vt_modal_gotoidoctus_msg_desconocido);
					}
					builder.setPositiveButton(R.string.vt_modal_gotoidoctus_aceptar, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							VisorTemasConfig.hasConfirmedQuiereIrAIdoctus = true;
							if (isInstaladoIDoctus(finalCtxLanzador)) {
								try {
									// First tries the deep link itself. If no Activity handles it,
									// the app's launch Intent is used instead. If that fails too,
									// the failure is only logged.
									final Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, destinationUri);
									finalCtxLanzador.startActivity(deeplinkIntent);
								} catch(final ActivityNotFoundException e) {
									PackageManager pm = finalCtxLanzador.getPackageManager();
									try {
								        Intent intent = pm.getLaunchIntentForPackage(Constantes.getIdoctusPackage());
								        if (intent != null) {
								        	finalCtxLanzador.startActivity(intent);
								        }
									} catch (Exception exc) {
						   				Log.e(TAG, "No se encuentra la app iDoctus y no se le puede lanzar un Intent");
									}
								}
							} else {
								final Intent otherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Constantes.getIdoctusPackage()));
								finalCtxLanzador.startActivity(otherIntent);
							}
						}
					});
					builder.setNegativeButton(R.string.vt_modal_gotoidoctus_cancelar, new  DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							VisorTemasConfig.hasConfirmedQuiereIrAIdoctus = false;
							dialog.dismiss();
						}
					});
					builder.show();
				} else if (Constantes.isSolicitarConfirmacionIrIdoctus() && !VisorTemasConfig.hasConfirmedQuiereIrAIdoctus) {
					// Si se ha solicitado confirmación pero el usuario ha cancelado anteriormente; mostramos mensaje
					Toast.makeText(finalCtxLanzador, R.string.vt_modal_gotoidoctus_no_aceptado, Toast.LENGTH_LONG).show();
				} else {
					// Reached when no confirmation is required or the user has already accepted.
					if (isInstaladoIDoctus(finalCtxLanzador)) {
						try {
							final Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, destinationUri);
							finalCtxLanzador.startActivity(deeplinkIntent);
						} catch(final ActivityNotFoundException e) {
							PackageManager pm = finalCtxLanzador.getPackageManager();
							try {
						        Intent intent = pm.getLaunchIntentForPackage(Constantes.getIdoctusPackage());
						        if (intent != null) {
						        	finalCtxLanzador.startActivity(intent);
						        }
							} catch (Exception exc) {
				   				Log.e(TAG, "No se encuentra la app iDoctus y no se le puede lanzar un Intent");
							}
						}
					} else {
						final Intent otherIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Constantes.getIdoctusPackage()));
						finalCtxLanzador.startActivity(otherIntent);
					}
				}
				// iDoctus links always count as handled, even when cancelled or when nothing could
				// be launched.
				return true;
			} else if (patronURLPdf.matcher(urlAParsear.toLowerCase()).matches() && !(urlAParsear.toLowerCase().startsWith("http://docs.google.com/viewer"))) {		// Documento PDF embebido
				if (webView == null) {
					// Sin WebView se abre el PDF con la aplicación externa que lo atienda
					Intent pdfIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAParsear));
					try {
						ctxLanzador.startActivity(pdfIntent);
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "No se encuentra una app que abra el PDF");
					}
				} else {									// Desde un página HTML, pdf que se quiere visualizar con Google Docs
					// If encoding fails the raw URL is used. UTF-8 is always supported on Java
					// platforms, though.
					String urlEncoded = urlAParsear;
					try {
						// Encoding keeps the PDF's own query out of the viewer's parameters. For
						// example, "a.pdf?x=1&y=2" becomes "a.pdf%3Fx%3D1%26y%3D2".
						urlEncoded = URLEncoder.encode(urlAParsear, "utf-8");
					} catch (UnsupportedEncodingException e) {
					}

					webView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + urlEncoded);					
				}
				return true;
			}
			return false;
		}
	}
	

	
	/**
	 * Despacha el enlace según el tipo de deep link con cuyo servidor comience.
	 * @param contextoDb
	 * @param ctxLanzador
	 * @param urlAParsear
	 * @return
	 */
	private boolean despacharDeepLink(ContextoVisorTemas contextoDb, Context ctxLanzador, String urlAParsear) {
		// Obtain type and parameters for the link.
		for (TIPO_DEEPLINK tipoDeepLink : TIPO_DEEPLINK.values()) {
			// The first type in declaration order whose server is a prefix wins. A server that is
			// a prefix of another must therefore be declared after it. An unknown server returns
			// false.
			if (urlAParsear.toLowerCase().startsWith(tipoDeepLink.getServer().toLowerCase())) {
				return despacharDeepLink(contextoDb, ctxLanzador, tipoDeepLink, urlAParsear.substring(tipoDeepLink.getServer().length()));
			}
		}
		return false;
	}

	private boolean despacharDeepLink(ContextoVisorTemas contextoDb, Context ctxLanzador, TIPO_DEEPLINK tipoDeepLink, String urlAParsear) {
		// The default branch puts the scheme back and hands the whole link to any app handling
		// ACTION_VIEW.
		switch (tipoDeepLink) {
		case PROXIMO:
			return despacharDeepLinkProximamente(contextoDb, ctxLanzador);
		case IMAGEN:
			if (callbackFragmentWithModalMid != null) {
				return despacharDeepLinkImagenInModalMid(contextoDb, urlAParsear);
			} else {
				return despacharDeepLinkImagen(contextoDb, ctxLanzador, urlAParsear);
			}
		case PATOLOGIA:
			return despacharDeepLinkPatologia(contextoDb, ctxLanzador, urlAParsear);
		case TABLA:
			// Any callback at all makes table links contextual.
			if (callbackFragmentWithModalMid == null && callbackActivityTema == null) {
				return despacharDeepLinkTabla(contextoDb, ctxLanzador, urlAParsear);				
			} else {
				return despacharDeepLinkTablaContextual(contextoDb, ctxLanzador, urlAParsear);				
			}
		case VIDEOSTREAM:
			return despacharDeepLinkVideoStream(contextoDb, ctxLanzador, urlAParsear);
		default:
			ctxLanzador.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(contextoDb.getDeepLinkScheme() + tipoDeepLink.getServer() + urlAParsear)));
			return true;
		}
	}

	/**
	 * Indica que el enlace al que de acceso todavía no está disponible.
	 * @param contextoDb
	 * @param ctxLanzador
	 * @return
	 */
	private boolean despacharDeepLinkProximamente(ContextoVisorTemas contextoDb, Context ctxLanzador) {
		Toast.makeText(ctxLanzador, R.string.vt_deeplink_proximamente, Toast.LENGTH_LONG).show();
		return true;
	}

	private boolean despacharDeepLinkImagen(ContextoVisorTemas contextoDb, Context ctxLanzador, String urlAParsear) {
		return true;
	}
	
	private boolean despacharDeepLinkImagenInModalMid(ContextoVisorTemas contextoDb, String urlAParsear) {
		try {
			// A non-numeric id is swallowed but still reported as handled, so the raw link is
			// never loaded. The other id parsers below behave the same way.
			Long idImagen = Long.parseLong(urlAParsear);
			callbackFragmentWithModalMid.openModalMiddle(TIPO_CONTENIDO.IMAGEN, idImagen);
			return true;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	private boolean despacharDeepLinkPatologia(ContextoVisorTemas contextoDb, Context ctxLanzador, String urlAParsear) {
		try {
			Long idPatologia = Long.parseLong(urlAParsear);
			new NavigatorVisorTemas(ctxLanzador).setContextoDB(contextoDb).showContenido(TIPO_CONTENIDO.PATOLOGIA, idPatologia);
			return true;
		} catch (NumberFormatException e) {
			return true;
		}
	}
	
	
	protected boolean despacharDeepLinkTabla(ContextoVisorTemas contextoDb, Context ctxLanzador, String urlAParsear) {
		try {
			Long idTabla = Long.parseLong(urlAParsear);
			new NavigatorVisorTemas(ctxLanzador).setContextoDB(contextoDb).showTabla(idTabla, null, null, null);
			return true;
		} catch (NumberFormatException e) {
			return true;
		}
	}
	
	protected boolean despacharDeepLinkTablaContextual(ContextoVisorTemas contextoDb, Context ctxLanzador, String urlAParsear) {
		try {
			Long idTabla = Long.parseLong(urlAParsear);
			// The Activity callback takes priority over the modal when both are set.
			if (callbackActivityTema != null) {
				new NavigatorVisorTemas(ctxLanzador).setContextoDB(contextoDb).showTabla(idTabla, 
						callbackActivityTema.getTipoContenidoShowing(), callbackActivityTema.getContenidoIdShowing(), callbackActivityTema.getSeccionIdShowing());
				return true;
			} else if (callbackFragmentWithModalMid != null) {
				callbackFragmentWithModalMid.openModalMiddle(TIPO_CONTENIDO.TABLA, idTabla);
				return true;
			} else {
				return true;
			}
		} catch (NumberFormatException e) {
			return true;
		}
	}
	
	private boolean despacharDeepLinkVideoStream(ContextoVisorTemas contextoDb, Context ctxLanzador, String urlAParsear) {
			// NOTA: Activity para reproducir el stream almacenada en el APK de la librería
			Intent intentVideoStream = new Intent(ctxLanzador, IdoctusVideoFullActivity.class);
            // The remainder after the server is passed as the stream URI, with starting position 0
            // and id 0.
            intentVideoStream.putExtra("uri", urlAParsear);
            intentVideoStream.putExtra("pos", 0);
            intentVideoStream.putExtra("id", 0L);
            ctxLanzador.startActivity(intentVideoStream);
		return true;
	}
	
	  /**
	   * Indica si la app iDoctus está instalada en el dispositivo del usuario.
	   * @param ctxLanzador
	   * @return
	   */
	  protected static boolean isInstaladoIDoctus(Context ctxLanzador) {
		return Herramientas.isAppInstalada(ctxLanzador, Constantes.getIdoctusPackage());
	}
	
	
}
