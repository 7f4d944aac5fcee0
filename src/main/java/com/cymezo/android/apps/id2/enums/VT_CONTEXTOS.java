/*
 * Supplies fixed configuration for each topic-viewer context through the ContextoVisorTemas
 * interface. The values are a bundled database file name and version, a theme style, a CSS file, a
 * home intent action string, a deep-link scheme, and optional string resources for the search hint
 * and action-bar title. Each constant passes its values in constructor parameter order, and every
 * override only returns the stored field.
 */
package com.cymezo.android.apps.id2.enums;

import com.cymezo.android.apps.id2.R;
import com.taldedor.android.stwidoctus.visortemas.interfaces.ContextoVisorTemas;

public enum VT_CONTEXTOS implements ContextoVisorTemas {

    /**
     * VACUNAS passes null for the hint and title resources, so those getters return null for it.
     */
    VACUNAS(
            "vacunas.db",
            null,
            1,
            R.style.VisorTemasDefaultTheme_TemaVACUNAS,
            "idoctusStyle_purpura.css",
            "com.cymezo.android.apps.idoctus.vacunas.HOME_VACUNAS",
            "idoctussemi://",
            null,
            null
    ),
    /**
     * GTAM gives -1 for the theme and null for the CSS file, where the other contexts give a style
     * resource and a file name.
     */
    GTAM(
            "gtam.db",
            null,
            1,
            -1,
            null,
            "com.cymezo.android.apps.idoctus.gtam.GTAM_HOME",
            "idoctussemi://",
            R.string.gtam_hint_buscador,
            R.string.title_GTAM
    ),
    /**
     * COVID reuses GTAM's search hint resource but has its own title.
     */
    COVID(
            "covid.db",
            null,
            1,
            R.style.VisorTemasDefaultTheme_TemaCOVID,
            "idoctusStyle_covid.css",
            "com.cymezo.android.apps.idoctus.covid.COVID_HOME",
            "idoctussemi://",
            R.string.gtam_hint_buscador,
            R.string.title_COVID
    );


    private final String dbName;
    /**
     * Every constant here passes null for this value.
     */
    private final String versionPackedDB;
    private final int dbVersion;
    private final int idTema;
    private final String estilo_css;
    private final String intentHome;
    private final String deepLinkScheme;
    /**
     * These are Integer rather than int so a context can leave them unset as null; unboxing such a
     * null into an int throws NullPointerException.
     */
    private final Integer hintBuscador;
    private final Integer resIdTituloActionBarTemas;


    VT_CONTEXTOS(String dbName,
                 String versionPackedDB,
                 int dbVersion,
                 int idTema,
                 String estilo_css,
                 String intentHome,
                 String deepLinkScheme,
                 Integer hintBuscador,
                 Integer resIdTituloActionBarTemas){
        this.dbName = dbName;
        this.versionPackedDB = versionPackedDB;
        this.dbVersion = dbVersion;
        this.idTema = idTema;
        this.estilo_css = estilo_css;
        this.intentHome = intentHome;
        this.deepLinkScheme = deepLinkScheme;
        this.hintBuscador = hintBuscador;
        this.resIdTituloActionBarTemas = resIdTituloActionBarTemas;

    }

    @Override
    public String getDbName() {
        return dbName;
    }

    @Override
    public String getVersionPackedDB() {
        return versionPackedDB;
    }

    @Override
    public int getDbVersion() {
        return dbVersion;
    }

    @Override
    public int getIdTema() {
        return idTema;
    }

    @Override
    public String getEstilo_css() {
        return estilo_css;
    }

    @Override
    public String getIntentHome() {
        return intentHome;
    }

    @Override
    public String getDeepLinkScheme() {
        return deepLinkScheme;
    }

    @Override
    public Integer getHintBuscador() {
        return hintBuscador;
    }

    @Override
    public Integer getIdTituloActionBarTema() {
        return resIdTituloActionBarTemas;
    }


}
