/*
 * Builds home-screen and side-menu items from the menus_android table by mapping each row's title,
 * icon name, action and related columns into IDmenu objects. Device menus depend on two outside
 * conditions: whether the app runs in pediatric mode, read through Utils, and whether the
 * noticias_patrocinador table has rows. getMenuKnowledgeCentersHome combines per-zone access codes
 * to choose one entry, which it fetches through getMenuByIdentifier. Side-menu parents have a null
 * parent_id and carry their rowid as id, and children are fetched by matching parent_id to a given
 * id. Query failures are logged and produce an empty list, the items read so far, or null.
 */
package com.cymezo.core.idoctus.model.db.home;

import android.content.Context;
import android.database.Cursor;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.settings.SettingsConstants;
import com.cymezo.core.idoctus.common.utils.ImageUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;
import com.cymezo.core.idoctus.model.entities.home.IDmenu;

import java.util.ArrayList;

public class MenusDataSource extends IdoctusDataSource {

	protected final static String TAG = "MenusDataSource";

	public MenusDataSource(Context context) {
		super(context);
	}

	public ArrayList<IDmenu> getMenusByDevice(String screen,
			String dispositivo) {
		// Both conditions are computed once before the loop; the sponsor-news count runs even when
		// pediatric mode is off.
		boolean mostrarMenuPediatrico = Utils.isIdoctusPediatrico(context);
		boolean mostrarBotonNoticiasPatrocinador = mostrarBotonNoticiasPatrocinador();

		ArrayList<IDmenu> listaMenus = new ArrayList<>();

		String query_menus = "SELECT * FROM menus_android"
				+" WHERE screen = ? AND dispositivo = ? ORDER BY orden";

		try {
			Cursor cursor = database.rawQuery(query_menus, new String[] { screen, dispositivo });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				IDmenu menu = new IDmenu();
				menu.setLabel(cursor.getString(cursor
						.getColumnIndex("title")));

				String image_name=cursor.getString(cursor.getColumnIndex("image_name"));

				// A null image_name leaves the icon name unset; any other name is lowercased, so
				// "Home_Icon" becomes "home_icon".
				if(image_name!=null){
					menu.setNameIcon(image_name.toLowerCase());
				}

				menu.setAccion(cursor.getString(cursor
						.getColumnIndex("accion")));
				menu.setResignable(cursor.getInt(cursor
						.getColumnIndex("resignable")));
				menu.setIdentifier(cursor.getString(cursor
						.getColumnIndex("identifier")));
				//get img for pediatricos case
				if(mostrarMenuPediatrico){
					// In pediatric mode, when sponsor news exist, items whose action contains
					// actualizacionCientifica are left out; the cursor must advance before
					// continue, or the loop would read the same row forever.
					if (mostrarBotonNoticiasPatrocinador && menu.getAccion().contains("actualizacionCientifica")) {
						cursor.moveToNext();
						continue;
					}

					// Only pediatric mode decodes the base64 imagen column into a bitmap; in other
					// modes the bitmap stays unset.
					menu.setBitmap(ImageUtils.decodeBase64(cursor.getString(cursor
							.getColumnIndex("imagen"))));
				}

				listaMenus.add(menu);
				cursor.moveToNext();
			}
			cursor.close();

        } catch (Exception e) {
        	LogIdoctus.e(TAG, "error en getMenus()", e);
        }
		return listaMenus;
	}
	
	/**
	 * Returns the item for this identifier, or null when no row has it. If several rows share the
	 * identifier, each overwrites the one before and the last row read wins.
	 */
	public IDmenu getMenuByIdentifier(String identifier) {
		String query_menus = "SELECT * FROM menus_android"
				+" WHERE identifier = ?";
		IDmenu menu = null;
		try {
			Cursor cursor = database.rawQuery(query_menus, new String[] { identifier });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				menu = new IDmenu();
				menu.setLabel(cursor.getString(cursor
						.getColumnIndex("title")));

				String image_name=cursor.getString(cursor.getColumnIndex("image_name"));

				if(image_name!=null){
					menu.setNameIcon(image_name.toLowerCase());
				}

				menu.setAccion(cursor.getString(cursor
						.getColumnIndex("accion")));
				menu.setResignable(cursor.getInt(cursor
						.getColumnIndex("resignable")));
				menu.setIdentifier(cursor.getString(cursor
						.getColumnIndex("identifier")));

				cursor.moveToNext();
			}
			cursor.close();

        } catch (Exception e) {
        	LogIdoctus.e(TAG, "error en getMenuByIdentifier()", e);
        }
		return menu;		
	}

	/**
	 * resignable = es el item del menu que el usuario puede cambiar para que se
	 * muestre en el segundo item de la fila en el home
	 */
	public IDmenu getMenuItemResignable(String screen, String dispositivo) {
		// Reads the resignable item for this screen and device; if there are several such rows the
		// last one read is returned, and if there are none the result is null.
		String query_menus = "SELECT * FROM menus_android WHERE screen = ? AND dispositivo = ?"
				+ " AND resignable = 1";

		IDmenu item = null;
		try {
			Cursor cursor = database.rawQuery(query_menus, new String[] { screen, dispositivo });

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				item = new IDmenu();
				item.setLabel(cursor.getString(cursor
						.getColumnIndex("title")));

				String image_name=cursor.getString(cursor.getColumnIndex("image_name"));
				if(image_name!=null){
					item.setNameIcon(image_name.toLowerCase());
				}

				item.setAccion(cursor.getString(cursor
						.getColumnIndex("accion")));
				item.setResignable(cursor.getInt(cursor
						.getColumnIndex("resignable")));
				item.setIdentifier(cursor.getString(cursor
						.getColumnIndex("identifier")));

				cursor.moveToNext();
			}
			cursor.close();

        } catch (Exception e) {
        	LogIdoctus.e(TAG, "error en getMenuByIdentifier()", e);
        }
		return item;		
	}
	
	/**
	 * Top-level side-menu items in orden order; unlike child items they get no icon name.
	 */
	public ArrayList<IDmenu> getMenuLateralPadres() {

		ArrayList<IDmenu> listaMenus = new ArrayList<IDmenu>();

		String query_menus = "SELECT * FROM menus_android WHERE screen = 'MENULATERAL' AND parent_id IS NULL "
				+ "ORDER BY orden";

		try {
			Cursor cursor = database.rawQuery(query_menus, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				IDmenu menu = new IDmenu();
				
				menu.setId(cursor.getInt(cursor
						.getColumnIndex("rowid")));
				
				menu.setLabel(cursor.getString(cursor
						.getColumnIndex("title")));
				menu.setAccion(cursor.getString(cursor
						.getColumnIndex("accion")));
				menu.setParent_id(cursor.getInt(cursor
						.getColumnIndex("parent_id")));
                
                listaMenus.add(menu);
                cursor.moveToNext();
			}
			cursor.close();

        } catch (Exception e) {
        	LogIdoctus.e(TAG, "error en getMenus()", e);
        }
		return listaMenus;
	}

	/**
	 * Child items of the side-menu entry with the given id, which is concatenated into the SQL as
	 * an int; a child with no image gets an empty icon name instead of none.
	 */
	public ArrayList<IDmenu> getMenuLateralHijos(int menuId) {

		ArrayList<IDmenu> listaMenus = new ArrayList<IDmenu>();

		String query_menus = "SELECT * FROM menus_android WHERE screen = 'MENULATERAL' AND parent_id ="+ menuId
				+ " ORDER BY orden";

		try {
			Cursor cursor = database.rawQuery(query_menus, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				IDmenu menu = new IDmenu();
				
				menu.setId(cursor.getInt(cursor
						.getColumnIndex("rowid")));
				
				menu.setLabel(cursor.getString(cursor
						.getColumnIndex("title")));

				String image_name=cursor.getString(cursor.getColumnIndex("image_name"));
				if(image_name!=null){
					menu.setNameIcon(image_name.toLowerCase());
				} else{
					menu.setNameIcon("");
				}
				menu.setAccion(cursor.getString(cursor
						.getColumnIndex("accion")));
				menu.setParent_id(cursor.getInt(cursor
						.getColumnIndex("parent_id")));
                
                listaMenus.add(menu);
                cursor.moveToNext();
			}
			cursor.close();

        } catch (Exception e) {
        	LogIdoctus.e(TAG, "error en getMenus()", e);
        }
		return listaMenus;
	}

	/**
	 * Picks the knowledge-centre entry for the home screen from the user's zone access codes, each
	 * of which is compared against 1.
	 */
	public IDmenu getMenuKnowledgeCentersHome() {
		IDmenu knowledgeCenters = null;

		//Casos AAOS, Manejo VIH, KC VIH, SEMI, iDoctus Ped, KC OUT, KC Lilly, Vacunas, Acné, COVID, GTAM
		int aaos = SettingsConstants.getAccesoZonaCodigo(context, "aaos");
		int manejoVih = SettingsConstants.getAccesoZonaCodigo(context, "manejo_vih");
		int kcvih = SettingsConstants.getAccesoZonaCodigo(context, "kcvih");
		int semi = SettingsConstants.getAccesoZonaCodigo(context, "semi");
		int idoctusPed = SettingsConstants.getAccesoZonaCodigo(context, "idoctus_ped");
		int kcOut = SettingsConstants.getAccesoZonaCodigo(context, "kc_out");
		int kcLilly = SettingsConstants.getAccesoZonaCodigo(context, "kc_lilly");
		int vacunas = SettingsConstants.getAccesoZonaCodigo(context, "modulo_vacunas");
		int acne = SettingsConstants.getAccesoZonaCodigo(context, "acne");
		int covid = SettingsConstants.getAccesoZonaCodigo(context, "covid");
		int gtam = SettingsConstants.getAccesoZonaCodigo(context, "gtam");

		// Sum of all the codes; when every code is 0 or 1 it equals the number of zones the user
		// can open.
		int total = aaos + manejoVih + kcvih + semi + idoctusPed + vacunas + acne + gtam + covid + kcOut + kcLilly;
		// COVID paired with exactly one other zone counts as a single zone. Example: covid = 1 and
		// semi = 1 give a total of 2, which is reset to 1, so the chain below picks semi and COVID
		// is passed over.
		if(total == 2 && covid == 1){
			total = 1; // 1 para caso covid y alguno mas
		}

		// More than one zone opens the shared knowledge_centers menu instead of a single zone's
		// entry.
		if(total > 1){
			// si hay mas de un boton se manda mostrar los centros de conocimiento
			knowledgeCenters = getMenuByIdentifier("knowledge_centers");
		} else{
			// The chain checks zones in a fixed priority with covid last, so covid is chosen only
			// when no other code is 1; when every code is 0 the result stays null.
			if(aaos == 1){ // Caso AAOS
				knowledgeCenters = getMenuByIdentifier("best_of_aaos");
			} else if(manejoVih == 1){
				knowledgeCenters = getMenuByIdentifier("manejo_vih");
			} else if(kcvih == 1){
				knowledgeCenters = getMenuByIdentifier("kcvih");
			} else if(semi == 1){
				knowledgeCenters = getMenuByIdentifier("semi");
			} else if(idoctusPed == 1){
				knowledgeCenters = getMenuByIdentifier("idoctus_ped");
			} else if(vacunas == 1){
				knowledgeCenters = getMenuByIdentifier("modulo_vacunas");
			} else if(acne == 1){
				knowledgeCenters = getMenuByIdentifier("acne");
			} else if(gtam == 1){
				knowledgeCenters = getMenuByIdentifier("gtam");
			} else if(kcOut == 1){
				knowledgeCenters = getMenuByIdentifier("kc_out");
			} else if(kcLilly == 1){
				knowledgeCenters = getMenuByIdentifier("kc_lilly");

			} else if(covid == 1){
				knowledgeCenters = getMenuByIdentifier("covid");
			}
		}

		return knowledgeCenters;
	}

	/**
	 * True when noticias_patrocinador has at least one row; a failed count leaves count at 0, so
	 * the button is hidden.
	 */
	public boolean mostrarBotonNoticiasPatrocinador(){
		boolean mostrar = false;

		String query = "SELECT count(*) FROM noticias_patrocinador";
		int count = 0;
		try {
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();

			count = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.w(TAG, "Error al hacer el count de noticias patrocinador");
		}

		if (count > 0) {
			mostrar = true;
		}


		return mostrar;
	}

	public String getTituloBotonNoticiasPatrocinador(){
		// Kept when the configuracion row is missing or the query fails.
		String titulo = "Noticias";

		// Only the first matching row is read.
		String query = "SELECT * FROM configuracion WHERE id_configuracion = 'titulo_noticias_abbott'";
		try {
			Cursor cursor = database.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				titulo = cursor.getString(cursor.getColumnIndex("texto_contenido"));
			}
			cursor.close();
		} catch (Exception e) {
			LogIdoctus.e(TAG, "Error al obtener el título del botón de noticias patrocinador", e);
		}

		return titulo;
	}

}
