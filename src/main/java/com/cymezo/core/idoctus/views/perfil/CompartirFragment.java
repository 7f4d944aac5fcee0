/*
 * Offers invite buttons that share a promotional text and link by SMS, email, Facebook, Twitter or
 * ShareUtils.shareByWhatsApp, and sends an analytics event naming the channel on each click.
 * onCreateView initialises the Facebook SDK and creates the share dialog for this fragment before
 * wiring the buttons. Most channels try a specific app first and fall back to something else: a
 * generic chooser, a fixed compose activity, or the tweet web page in a dialog. When no activity
 * can handle the SMS or fixed-compose intent, the exception is swallowed and nothing opens. The
 * email body is signed with the user's name taken from the stored login JSON.
 */
package com.cymezo.core.idoctus.views.perfil;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;


import com.cymezo.core.idoctus.R;
import com.cymezo.core.idoctus.common.utils.ShareUtils;
import com.cymezo.core.idoctus.model.entities.user.ItemLogin;
import com.cymezo.core.idoctus.tools.IdoctusFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompartirFragment extends IdoctusFragment{
	
	// Tag a mostrar debuggeando la APP
    protected static final String TAG = "CompartirFragment";
    
    CallbackManager callbackManager;
    
	/**
	 * Built with this fragment as host, in onCreateView, before any button can use it.
	 */
	ShareDialog shareDialog;

	public CompartirFragment() {
        super();
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		View theView = inflater.inflate(R.layout.compartir, container, false);
		
		// Agregar el nombre
		setTitleToolbar(getResources().getString(R.string.ID_4400_compartir_titulo));
		
		// Runs before the ShareDialog below is constructed, so the SDK is initialised before the
		// dialog and ShareDialog.canShow are used.
		FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		shareDialog = new ShareDialog(this);
		
		LinearLayout btnMensaje = (LinearLayout) theView.findViewById(R.id.btnMensaje);
		btnMensaje.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				String defaultSmsPackageName = null;
		        // Below KitKat there is no default-SMS-app lookup, so an sms: URI is opened with
		        // the text in the "sms_body" extra. From KitKat on, a plain-text ACTION_SEND is
		        // used instead.
		        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
		        	try {
			            Intent sendIntent = new Intent(Intent.ACTION_VIEW);        
			            sendIntent.setData(Uri.parse("sms:"));
			            sendIntent.putExtra("sms_body", getResources().getString(R.string.ID_4400_compartir_texto_enviar_sms));
			            startActivity(sendIntent);
		        	}catch(android.content.ActivityNotFoundException e) {
		        		
		        	}
		        } else {
		        	defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());   
		        	try{
			        	Intent sendIntent = new Intent(Intent.ACTION_SEND);    
			            sendIntent.setType("text/plain");
			            sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.ID_4400_compartir_texto_enviar_sms));
	
			            // getDefaultSmsPackage returns null when no default SMS app is set. In
			            // that case the intent is left unpinned, and any plain-text handler can
			            // take it.
			            if (defaultSmsPackageName != null) {
			                sendIntent.setPackage(defaultSmsPackageName);
			            }
			            startActivity(sendIntent);
			        }catch(android.content.ActivityNotFoundException e) {
			        	
			        }
		        }

				// Sent even when no activity was found, because both catch blocks are empty.
				sendTrazaEvent("/Perfil/Invitar colegas/Evento/Mensaje", null);
			}});
		
		LinearLayout btnEmail = (LinearLayout) theView.findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/html");
				PackageManager pm = getActivity().getPackageManager();
				// Resolved from the bare text/html intent, before any extras or package are added.
				List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
				
				String nombre = "";
				SharedPreferences prefs = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
				// Recuperamos y parseamos el json...
				String loginJson 		= prefs.getString("login_response", "");
				// An empty or malformed login string throws JSONException and leaves nombre as "",
				// so the mail simply ends without a name.
				try {
					ItemLogin item = new ItemLogin(new JSONObject(loginJson));
					nombre = item.getUser().getNombreApellidos().trim();
				} catch (JSONException e) {
				}
				String body = getResources().getString(R.string.ID_4400_compartir_texto_enviar_mail) + " " + getResources().getString(R.string.ID_4400_compartir_url);
				String UnSaludo = getResources().getString(R.string.ID_4400_compartir_un_saludo);
				// Resulting layout: mail text, a space, the share URL, a blank line, the greeting,
				// a blank line, then the user's name.
				body = body + "\n\n" + UnSaludo + "\n\n" + nombre;
				
				if (!matches.isEmpty()){

					// A chooser is started for the first match whose package or activity name contains
					// "mail". With none matching, the chooser lists every text/html app.
					boolean abierto = false;
					for (ResolveInfo info : matches) {
					    // Matching is on lower-cased names, so an activity named like
					    // "ComposeMailActivity" qualifies through its class name even if its
					    // package lacks "mail".
					    if (info.activityInfo.packageName.toLowerCase().contains("mail") || info.activityInfo.name.toLowerCase().contains("mail")) {
					        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ID_4400_compartir_subject_enviar));
			                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
					        shareIntent.setPackage(info.activityInfo.packageName);
					        // With the package set, the chooser lists only that app's activities
					        // that accept the intent.
					        startActivity(Intent.createChooser(shareIntent, ""));
					        abierto = true;
					        break;
					    }
					    
					}
					if (!abierto) {
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ID_4400_compartir_subject_enviar));
						shareIntent.putExtra(Intent.EXTRA_TEXT, body);
						startActivity(Intent.createChooser(shareIntent, ""));
					}
				}else{
					
					// When no app handles text/html, one fixed compose activity is targeted
					// directly by class name with type "plain/text". If it is not installed, the
					// exception is swallowed and the click only logs the event.
					try {
		                Intent shareIntentGmail = new Intent(Intent.ACTION_SEND);
		                shareIntentGmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                shareIntentGmail.setType("plain/text");
		                shareIntentGmail.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		                shareIntentGmail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ID_4400_compartir_subject_enviar));
		                shareIntentGmail.putExtra(Intent.EXTRA_TEXT, body);
		                startActivity(shareIntentGmail);
		            } catch (ActivityNotFoundException ex) {
		               
		            }
					
				}
				sendTrazaEvent("/Perfil/Invitar colegas/Evento/Email", null);
			}});
		
		LinearLayout btnFacebook = (LinearLayout) theView.findViewById(R.id.btnFacebook);
		btnFacebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// When the dialog cannot show link content, nothing opens, but the Facebook event
				// is still sent below.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
				    ShareLinkContent linkContent = new ShareLinkContent.Builder()
				            .setContentTitle(getResources().getString(R.string.ID_4400_compartir_subject_enviar))
				            .setContentDescription( getResources().getString(R.string.ID_4400_compartir_texto_enviar_sms))
				            .setContentUrl(Uri.parse(getResources().getString(R.string.ID_4400_compartir_url)))
				            .build();

				    shareDialog.show(linkContent);

				}
				sendTrazaEvent("/Perfil/Invitar colegas/Evento/Facebook", null);
			}});
		
		LinearLayout btnTwitter = (LinearLayout) theView.findViewById(R.id.btnTwitter);
		btnTwitter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				String texto = getResources().getString(R.string.ID_4400_compartir_texto_enviar_sms);
				
				// Null when none of the known client packages is installed. Otherwise the intent
				// already has that package set.
				Intent tweetIntent = findTwitterClient();
				if (tweetIntent != null) {
					tweetIntent.putExtra(Intent.EXTRA_TEXT, texto);
					startActivity(tweetIntent);
				} else {
					// Sin cliente de Twitter: mostramos la web de tweet en un dialogo
					WebView twitterWeb = new WebView(getActivity()){
						boolean layouted = false;
				    	@Override
				    	protected void onLayout(boolean changed, int left, int top,
				    			int right, int bottom) {
				    		if (!layouted) {
				    			super.onLayout(changed, left, top, right, bottom);
				    			layouted = true;
				    		}
				    	}
				    	@Override
				    	protected void onFocusChanged(boolean focused,
				    			int focusDirection, Rect previouslyFocusedRect) {
				    		super.onFocusChanged(true, focusDirection, previouslyFocusedRect);
				    	}
				    	public boolean onCheckIsTextEditor()
				    	{
				    		return true;
				    	}
				    };
				    
				    twitterWeb.setFocusable(true);
				    twitterWeb.setFocusableInTouchMode(true);
				    // Focus is requested so the page can take keyboard input as soon as the dialog
				    // appears.
				    twitterWeb.requestFocus(View.FOCUS_DOWN);
				    // The first replacement turns "#iDoctus," in the shared text into a separate
				    // hashtags parameter of the tweet URL. The second removes every remaining
				    // comma.
				    texto = texto.replace("#iDoctus,", "&hashtags=iDoctus");
				    texto = texto.replace(",", "");
				    twitterWeb.loadUrl("https://twitter.com/intent/tweet?text=" + texto);

				    AlertDialog.Builder twitterDialog = new AlertDialog.Builder(getActivity());
				    twitterDialog.setView(twitterWeb);
				    // The dialog has no buttons; it is closed by the usual dialog dismissal.
				    twitterDialog.show();
				}
				sendTrazaEvent("/Perfil/Invitar colegas/Evento/Twitter", null);
			}});
		
		LinearLayout btnWhatsapp = (LinearLayout) theView.findViewById(R.id.btnWhatsapp);
		btnWhatsapp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Unlike the other buttons, this one sends its event before sharing.
				sendTrazaEvent("/Perfil/Invitar colegas/Evento/Whatsapp", null);	
				String texto = getResources().getString(R.string.ID_4400_compartir_texto_enviar_sms);
				ShareUtils.shareByWhatsApp(getActivity(), texto);
			}});

		return theView;
	}
	
	/**
	 * Lists the activities that match a plain-text intent, then goes through the package prefixes
	 * in their listed order. For each prefix it scans the resolved apps and returns at the first
	 * package that starts with it. Because the outer loop runs over the preferences,
	 * "com.twitter.android" wins even when the package manager lists "com.twidroid" first. A
	 * package such as "com.twitter.android.lite" also counts as a match for the first prefix.
	 */
	public Intent findTwitterClient() {
		// Paquetes de clientes de Twitter, por orden de preferencia
		final String[] twitterApps = {
				        "com.twitter.android",
				        "com.twidroid",
				        "com.handmark.tweetcaster",
				        "com.thedeck.android" };
		Intent tweetIntent = new Intent();
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = getActivity().getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
		// startActivity also requires.
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

		for (int i = 0; i < twitterApps.length; i++) {
			for (ResolveInfo resolveInfo : list) {
		
				String packageName = resolveInfo.activityInfo.packageName;
				if (packageName != null && packageName.startsWith(twitterApps[i])) {
					tweetIntent.setPackage(packageName);
					return tweetIntent;
				}
			}
		}
		return null;
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears existing items before inflating, so menu_home is not added on top of them.
        menu.clear();
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
