/*
 * Serves the acne module's home screen from its SQLite database through DatabaseManagerAcne: the
 * section menu, tool file names and banners, plus running SQL script files against the same
 * handle. Callers must call open() before any query and close() afterwards. The static getBanner
 * goes through that whole cycle and binds the result to an ImageView. Row mapping in
 * cursorToNavHome reads only the columns that are present, and query errors are logged rather than
 * thrown.
 */
package com.cymezo.android.apps.idoctus.acne.io.db.home;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cymezo.android.apps.idoctus.acne.R;
import com.cymezo.android.apps.idoctus.acne.io.db.AcneSQLiteHelper;
import com.cymezo.android.apps.idoctus.acne.io.db.DatabaseManagerAcne;
import com.cymezo.android.apps.idoctus.covid.io.model.NavHome;
import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.navigation.NavigationCore;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.common.utils.Utils;
import com.cymezo.core.idoctus.model.entities.ads.Banner;

import java.util.ArrayList;

public class AcneDataSource {

    protected static final String TAG = "AcneDataSource";

    // Database fields
    private SQLiteDatabase database;
    private AcneSQLiteHelper dbHelper;

    public AcneDataSource( Context context ) {
          dbHelper = AcneSQLiteHelper.getInstance( context );
          DatabaseManagerAcne.initializeInstance( dbHelper );
      }

  /**
   * Loads banner 1 for the device type held in R.string.tipo_device. The stored image is base64
   * and is set only when it decodes to a non-empty bitmap. A click listener is attached only when
   * the click URL is non-null. The view becomes visible whenever a banner row exists, even if its
   * image failed to decode. When no banner exists, imageView is left as it was.
   */
  public static void getBanner(final Context context, ImageView imageView) {
        AcneDataSource dataSource= new AcneDataSource(context);
        dataSource.open();

        Banner banner=dataSource.getBannerByID(1, context.getResources().getString(R.string.tipo_device));

        // Created before the null check and declared final, so the anonymous click listener can
        // capture it.
        final NavigationCore navigation=new NavigationCore(context);

        if (banner!= null){

                String imgContenido= banner.getImageUrl();
                Bitmap bmp = Utils.decodeB64(imgContenido);
                if (bmp!=null && bmp.getByteCount()>0){
                    imageView.setImageBitmap(bmp);
                }

                final String bannerUrl = banner.getClickUrl();
                if (bannerUrl != null){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the banner URL under the acne title, with module "acne" and an
                            // empty final argument.
                            navigation.goIdoctusUrlDispatcher(bannerUrl,context.getString(R.string.title_acne), "acne","");
                        }
                    });

                }
                imageView.setVisibility(View.VISIBLE);


        }
        dataSource.close();
    }
      /**
       * Must precede any query; until then database stays null.
       */
      public void open() throws SQLException {
          database = DatabaseManagerAcne.getInstance().openDatabase();

      }

      public void close() {
          DatabaseManagerAcne.getInstance().closeDatabase();
      }


  /**
   * Copies only the columns present in the row; any exception makes the row map to null.
   */
  private NavHome cursorToNavHome(Cursor cursor) {
          NavHome navHome = new NavHome();
          try {

                if ( cursor.getColumnIndex( "nivel_2_titulo" ) != -1 ) {
                      navHome.setTitulo( cursor.getString( cursor.getColumnIndex( "nivel_2_titulo" ) ) );
                  }

                if ( cursor.getColumnIndex( "nivel_2_orden" ) != -1 ) {
                      navHome.setOrden( cursor.getInt( cursor.getColumnIndex( "nivel_2_orden" ) ) );
                  }

                if ( cursor.getColumnIndex( "tipo_contenido" ) != -1 ) {
                      navHome.setTipoContenido( cursor.getString( cursor.getColumnIndex( "tipo_contenido" ) ) );
                  }

                if ( cursor.getColumnIndex( "id_contenido" ) != -1 ) {
                      navHome.setIdContenido( cursor.getString( cursor.getColumnIndex( "id_contenido" ) ) );
                  }

              } catch ( Exception ignored ) {
                return null;
              }

          return navHome;
      }


  // QUERY Retrieval methods -----------------------------

    public ArrayList<NavHome> getMenuHome(){

        ArrayList< NavHome > navList = new ArrayList<>();
        // Grouping on id_nivel_2 collapses the index to one row per level-2 section, so each
        // section yields one menu entry. SQLite takes the other columns from one row of each
        // group.
        String query = "SELECT * FROM indice_navegacion GROUP BY id_nivel_2 ORDER BY nivel_2_orden";
        try {

            Cursor cursor = database.rawQuery( query, null );
            if ( cursor != null ) {
                cursor.moveToFirst();
                while ( ! cursor.isAfterLast() ) {
                    navList.add( cursorToNavHome( cursor ) );
                    cursor.moveToNext();
                }
                cursor.close();
            }
          } catch ( Exception ex ) {
            LogIdoctus.e( TAG, "Error en getMenuHome", ex );
        }

        return navList;
    }

  /**
   * Returns a flat list with filename followed by nombre for each matching row. For example, one
   * row gives [filename, nombre], and no row gives an empty list. A missing column makes
   * getColumnIndex return -1, getString then throws, and the error is logged, leaving the list as
   * built so far.
   */
  public ArrayList< String > getHerramientaFileById( int herramientaId ){

        ArrayList< String > herrList = new ArrayList<>();
        String query = "SELECT * FROM herramientas WHERE id = " + herramientaId ;

        try {

              Cursor cursor =database.rawQuery( query, null );
              cursor.moveToFirst();

              while ( ! cursor.isAfterLast() ) {
                    herrList.add( cursor.getString( cursor.getColumnIndex( "filename" ) ) );
                    herrList.add( cursor.getString( cursor.getColumnIndex( "nombre" ) ) );
                    cursor.moveToNext();
                }

              cursor.close();
          } catch ( Exception ex ) {
            LogIdoctus.e( TAG, "exception en getHerramientaById", ex );
        }

        return herrList;
    }

  public Banner getBannerByID( int id, String tipo ){

        // The device type is bound through the ? placeholder, while id is joined into the string.
        String query = "SELECT * FROM banners WHERE id = " + id + " AND dispositivo = ?";
        Banner banner = null;

      try {

		    Cursor cursor = database.rawQuery( query, new String[]{ tipo } );
		    cursor.moveToFirst();

          // A new Banner is built for each row, so the last matching row wins. The result stays
          // null when nothing matches.
          while ( ! cursor.isAfterLast() ) {
                banner = new Banner();
                banner.setClickUrl( cursor.getString( cursor.getColumnIndex( "url" ) ) );
                banner.setImageUrl( cursor.getString( cursor.getColumnIndex( "imagen" ) ) );
                cursor.moveToNext();
            }

          cursor.close();

        } catch ( Exception ex ) {
          LogIdoctus.e( TAG, "exception en getBannerByID", ex );
        }
      return banner;
    }

  // DB Management methods --------------------------------
    public void executeQueriesFromFile( String fileName ) throws Exception {
          // Runs the file's statements on the handle from open(). Unlike the query methods, this
          // one lets exceptions propagate to the caller.
          DBUtils.executeQueriesFromFile( fileName, database );
      }

}
