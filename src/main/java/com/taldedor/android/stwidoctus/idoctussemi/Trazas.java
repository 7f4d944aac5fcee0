/*
 * Maps screen class names to analytics path strings and holds the parameter keys, parameter values
 * and section names that go with those paths. getTrazaFromClassName is the only method: it takes a
 * simple class name and returns the matching path constant. Null and unknown names give an empty
 * string, so callers can read an empty result as "no trace for this screen". Every member is
 * static and nothing holds state.
 */
package com.taldedor.android.stwidoctus.idoctussemi;

public class Trazas {
	private static final String TAG = "Trazas";
	private static final boolean D = false;

	public static final String PARAMS_TODOS = "Todos";
	public static final String PARAMS_SECCION = "Seccion";
	public static final String PARAMS_AMBITO = "Ambito";
	public static final String PARAMS_TIPO_CONTENIDO = "TipoContenido";
	public static final String PARAMS_TEMA = "Tema";
	/**
	 * This value carries an accented character, so any comparison against it must match the text
	 * exactly, accent included.
	 */
	public static final String PARAMS_VALUE_AREAS_CONO = "Por Áreas de Conocimiento";
	public static final String PARAMS_AREA_CONOCIMIENTO = "Area";
	public static final String PARAMS_VALUE_VER_TODOS = "VerTodos";
	public static final String PARAMS_POR_AREAS = "PorArea";

    // ID de patologia
    public static final String PARAM_ID_PATOLOGIA = "id_patologia";
    // Descripcion de la patologia
    public static final String PARAM_NOMBRE_PATOLOGIA = "nombre_patologia";
    // ID del epigrafe
    public static final String PARAM_ID_EPIGRAFE = "id_epigrafe";
    // ID del subepigrafe
    public static final String PARAM_ID_SUB_EPIGRAFE  = "id_subepigrafe";
    // ID del algoritmo
    public static final String PARAM_ID_ALGORITMO = "id_algoritmo";
    // ID de herramienta
    public static final String PARAM_ID_HERRAMIENTA = "id_herramienta";
    // ID del diagnostico
    public static final String PARAM_ID_DIAGNOSTICO = "id_diagnostico";
    // Nombre de la tabla
    public static final String PARAM_NOMBRE_TABLA = "nombre_tabla";
    // Para cada una de las veces en las que se muestre un artículo
    public static final String PARAM_MOSTRADA = "/Mostrada";
    // Para cada una de las veces en las que una patología se despliegue en el indicie de navegación
    public static final String PARAM_CREADA = "/Creada";


	/**
	 * Section names are lower case with a space, unlike the path constants below, which all start
	 * with a slash.
	 */
	public static final String SECCION_TEMA_COMPLETO = "tema completo";
	public static final String SECCION_BIBLIOGRAFIA = "bibliografia";


	/**
	 * Some paths keep accents and spaces, as in "/Diagnóstico diferencial", so they must be used
	 * exactly as written.
	 */
	public static final String PATH_BUSCADOR_GLOBAL = "/Buscador";
	public static final String PATH_BUSCADOR_PARTICULAR = "/BuscadorParticular";
	public static final String PATH_INDICE_NAVEGACION = "/IndiceNavegacion";
	public static final String PATH_SECCION_TEMA = "/Epígrafe";
	public static final String PATH_DESPLEGADO = "/Desplegado";
	public static final String PATH_IMAGEN = "/Imagen";
	public static final String PATH_HERRAMIENTA = "/Herramienta";
	public static final String PATH_HERRAMIENTAS = "/Herramientas";
	public static final String PATH_DIAGNOSTICO_DIFERENCIAL = "/Diagnóstico diferencial";
	public static final String PATH_INDICE_TEMA = "/Indice";
	public static final String PATH_HOME = "/Home";
    public static final String PATH_ALGORITMO = "/Algoritmo";
    public static final String PATH_PREFERENCIAS = "/Preferencias";
	public static final String PATH_TABLA = "/Tabla";
    public static final String PATH_PATOLOGIAS = "/Patologías";
    public static final String PATH_PATOLOGIA = "/Patología";
    public static final String PATH_BIENVENIDA= "/Bienvenida";



	/**
	 * The string switch matches the whole name exactly and case-sensitively; for example
	 * "FragmentMenu" gives "/Home", while "fragmentmenu" gives "".
	 */
	public static String getTrazaFromClassName(String className) {

		String traza="";
		// This check must come before the switch, because switching on a null String throws
		// NullPointerException.
		if (className==null) return traza;

		switch (className){
			case "FragmentPreferencias":
				traza = PATH_PREFERENCIAS;
				break;
			case "FragmentAlgoritmo":
				traza = PATH_ALGORITMO;
				break;
			// FragmentHerramienta and ActivityHerramientas both map to the same plural path;
			// PATH_HERRAMIENTA is never returned here.
			case "FragmentHerramienta":
				traza=PATH_HERRAMIENTAS;
                break;
			case "ActivityHerramientas":
				traza=PATH_HERRAMIENTAS;
                break;
			case "FragmentIndiceTema":
				traza=PATH_INDICE_TEMA;
				break;
			case "FragmentMenu":
				traza=PATH_HOME;
				break;
			case "FragmentSeccionTema":
				traza=PATH_SECCION_TEMA;
				break;
			case "FragmentTabla":
				traza=PATH_TABLA;
				break;
			case "FragmentBuscadorGlobal":
				traza=PATH_BUSCADOR_GLOBAL;
				break;
			case "FragmentBuscadorParticular":
				traza=PATH_BUSCADOR_PARTICULAR;
				break;
			case "FragmentBienvenida":
				traza=PATH_BIENVENIDA;
				break;
			// Any name not listed, including a fully qualified class name, ends up here and yields
			// the empty string.
			default:
				traza="";
		}
		return traza;
	}
}
