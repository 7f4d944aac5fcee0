/*
 * Lists the content types, each tying a numeric id to resource ids for an icon theme attribute, a
 * search hint and an action-bar title, plus a path string. newInstance maps a numeric id back to
 * its constant and throws for any id outside 1 to 7. Some constants share values: TABLA and IMAGEN
 * reuse the pathologies icon and the algorithms hint, and TABLA has the same path as ALGORITMO, so
 * neither the icon nor the path identifies a single type.
 */
package com.taldedor.android.stwidoctus.visortemas.enumeraciones;

import com.taldedor.android.stwidoctus.visortemas.R;

public enum TIPO_CONTENIDO
{
	PATOLOGIA(1, R.attr.vt_icono_patologias, R.string.vt_buscar_patologias, R.string.vt_titulo_actionbar_patologias, "/Patologías"),
	DIAGNOSTICO(2, R.attr.vt_icono_diagnosticos, R.string.vt_buscar_diagnosticos, R.string.vt_titulo_actionbar_diagnosticos, "/Diagnóstico diferencial"),
	HERRAMIENTA(3, R.attr.vt_icono_calculadoras, R.string.vt_buscar_herramientas, R.string.vt_titulo_actionbar_herramientas, "/Herramienta"),
	ALGORITMO(4, R.attr.vt_icono_algoritmo, R.string.vt_buscar_algoritmos, R.string.vt_titulo_actionbar_algoritmos, "/Algoritmo"),
	TABLA(5, R.attr.vt_icono_patologias, R.string.vt_buscar_algoritmos, R.string.vt_titulo_actionbar_tablas, "/Algoritmo"),
	IMAGEN(6, R.attr.vt_icono_patologias, R.string.vt_buscar_algoritmos, R.string.vt_titulo_actionbar_imagenes, "/Imagen"),
	INDICE_NAVEGACION(7, R.attr.vt_icono_indicenavegacion, R.string.vt_buscar_indices_navegacion, R.string.vt_titulo_actionbar_indices, "/IndiceNavegacion");

	/**
	 * This is the value that newInstance's switch cases must match.
	 */
	private final int id;
	/**
	 * This is an R.attr theme attribute rather than a drawable id, so it has to be resolved
	 * against the current theme.
	 */
	private final int idIcono;
	private final int idHintBuscador;
	private final int idTitleActionBar;
	private final String pathTraza;

	TIPO_CONTENIDO(int id, int idIcono, int idHintBuscador, int idTitleActionBar, String pathTraza)
	{
		this.id = id;
		this.idIcono = idIcono;
		this.idHintBuscador = idHintBuscador;
		this.idTitleActionBar = idTitleActionBar;
		this.pathTraza = pathTraza;
	}
	public int getId(){         return id;                  }
	public int getIdIcono(){    return idIcono;             }
	public int getIdHintBuscador(){ return idHintBuscador;  }
	public int getIdTitleActionBar(){ return idTitleActionBar;  }
    public String getPathTraza(){ return pathTraza;  }

	/**
	 * For example, newInstance(5) returns TABLA, while newInstance(0) throws a RuntimeException
	 * whose message includes 0. The switch does not read the id fields, so each new constant also
	 * needs a case here.
	 */
	public static TIPO_CONTENIDO newInstance(int id)
	{
		switch (id)
		{
			case 1:
				return PATOLOGIA;
			case 2:
				return DIAGNOSTICO;
			case 3:
				return HERRAMIENTA;
			case 4:
				return ALGORITMO;
			case 5:
				return TABLA;
			case 6:
				return IMAGEN;
			case 7:
				return INDICE_NAVEGACION;
		}
		throw new RuntimeException("No existe este tipo de contenido: " + id);
	}
}
