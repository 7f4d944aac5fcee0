/*
 * Describes one section heading with a title, its own id, a parent id and a path, and defines
 * fixed numeric codes for known sections.
 */
package com.cymezo.core.idoctus.model.entities.medicamentos;

/**
 * Clase para los epigrafes
 */

public class Epigrafe {

    /**
     * Fixed section codes; the values are all distinct but not contiguous, so they form no range
     * to loop over, and any new code must avoid clashing with these.
     */
    public static final int EPI_ADVERTENCIAS = 500;
    public static final int EPI_FARMACOLOGIA = 2;
    public static final int EPI_INDICACIONES = 3;
    public static final int EPI_POSOLOGIA = 4;
    public static final int EPI_INTERACCIONES= 6;
    public static final int EPI_REACCIONES_ADVERSAS = 7;
    public static final int EPI_CONSEJOS_PACIENTE = 8;
    public static final int EPI_CONTRAINDICACIONES = 13;
    public static final int EPI_PRECAUCIONES = 14;
    public static final int EPI_EMBARAZO = 15;
    public static final int EPI_LACTANCIA = 16;
    public static final int EPI_POSOLOGIA_IR = 107;
    public static final int EPI_POSOLOGIA_IH = 108;
    public static final int EPI_PRESENTACIONES_PRECIOS = 501;
    public static final int EPI_EMBARAZO_LACTANCIA = 205;
    public static final int EPI_OTRA_INFO_SEGURIDAD = 206;
    public static final int EPI_FORMA_FARMACEUTICA = 666;
    public static final int EPI_PRESENTACIONES = 668;


    private String title;
    /**
     * Stored as an int, so an unset parent reads as 0; nothing here tells a root section apart
     * from one whose parent id is 0.
     */
    private int parentId;
    private int idEpigrafe;
    private String path;

    public int getIdEpigrafe() {
        return idEpigrafe;
    }

    public void setIdEpigrafe(int idEpigrafe) {
        this.idEpigrafe = idEpigrafe;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
