/*
 * Maps the simple class name of a screen to its fixed analytics trace path through one string
 * switch. Each case assigns a path and breaks, so there is no fall-through. A name with no case
 * leaves the initial empty string as the result. Matching is exact and case-sensitive, so the
 * caller must pass the bare class name, not a qualified one.
 */
package com.cymezo.core.idoctus.analytics;

/**
 * Clase para mantener el diccionario que convierte el nombre de una clase a la traza que se ha de usar
 */
public class TrazasDiccionario {

    public static String getTrazaFromClassName(String className) {
        // Default result for unmatched names, so callers receive an empty string rather than null.
        String traza = "";

        // A switch on a null String throws NullPointerException, so className must not be null.
        switch(className) {
            case "BibliotecaDetailActivity": traza = "/Biblioteca/Detalle";
                break;
            case "BibliotecaListFragment": traza = "/Biblioteca";
                break;
            case "NoticiasFragment": traza = "/NoticiasPatrocinador/Lista";
                break;
            // Same value as ZonasBanners.HOME, although the two classes are separate.
            case "HomeFragment": traza = "/Home";
                break;
            // Trace values may contain spaces, as here, and are returned as written.
            case "AboutUsFragment": traza = "/Sobre iDoctus";
                break;
            case "ContactanosActivity": traza = "/Sobre iDoctus/Contactanos";
                break;
            case "BuscadorFragment": traza = "/Home/Buscador";
                break;
            case "ConfigFragment": traza = "/Configuracion";
                break;
            case "DocalertDetailFragment": traza = "/Docalerts/Detalle";
                break;
            case "DocalertsListFragment": traza = "/Docalerts/Lista";
                break;
            case "FavoritosFragment": traza = "/Favoritos/Listado favoritos";
                break;
            case "LoginFragment": traza = "/Login";
                break;
            case "OtrosAccesosFragment": traza = "/Otros accesos";
                break;

            case "ATCListFragment": traza = "/Navegacion/ATC";
                break;
            case "EspecialidadFarmaFragment": traza = "/Navegacion/Actividad farmacologica";
                break;
            case "EspecialidadPatFragment": traza = "/Navegacion/Patologias";
                break;
            case "LaboratoriosListFragment": traza = "/Navegacion/Laboratorios";
                break;
            case "LabMedListFragment": traza = "/Navegacion/Laboratorios/Medicamentos";
                break;
            case "NavigationIndexFragment": traza = "/PA/Indice medicamentos";
                break;
            case "PaMedListFragment": traza = "/PA/Lista";
                break;
            // The combination record trace is /CombinacionPas/Ficha, not the /Combinacion/Ficha
            // value held in TrazasCte.FICHA_COMBINACION.
            case "FichaCombi": traza = "/CombinacionPas/Ficha";
                break;
            case "FichaDorsoCombi": traza = "/CombinacionPas/Ficha/Cabecera";
                break;
            // FichaMed and FichaPA return the same strings as TrazasCte.FICHA_MED and
            // TrazasCte.FICHA_PA; the Dorso variants add /Cabecera.
            case "FichaMed": traza = "/Medicamentos/Ficha";
                break;
            case "FichaDorsoMed": traza = "/Medicamentos/Ficha/Cabecera";
                break;
            case "FichaPA": traza = "/PA/Ficha";
                break;
            case "FichaDorsoPA": traza = "/PA/Ficha/Cabecera";
                break;
            case "NotasFragment": traza = "/Notas/MisNotas";
                break;
            case "NotasVisorFragment": traza = "/Notas/Ver";
                break;
            case "NotesEditorActivity": traza = "/Notas/Edicion";
                break;
            case "CompartirFragment": traza = "/Perfil/Invitar colegas";
                break;
            case "PerfilUsuario": traza = "/Perfil";
                break;
            case "PresentacionesCombiFragment": traza = "/CombinacionPas/Ficha/Presentaciones y precios/Comerciales";
                break;
            case "PresentacionesMedFragment": traza = "/Medicamentos/Presentaciones/Presentaciones comerciales";
                break;
            case "PresentacionesPAFragment": traza = "/PA/Presentaciones y precios/Comerciales";
                break;

            // Five registration classes map to /Registro/ plus the part of the class name between
            // Registro and Fragment, for example RegistroMxFragment gives /Registro/Mx.
            // RegistroDatosFragment instead gives /Registro/Paso uno.
            case "RegistroBrFragment": traza = "/Registro/Br";
                break;
            case "RegistroCoFragment": traza = "/Registro/Co";
                break;
            case "RegistroDatosFragment": traza = "/Registro/Paso uno";
                break;
            case "RegistroEsFragment": traza = "/Registro/Es";
                break;
            case "RegistroIntFragment": traza = "/Registro/Int";
                break;
            case "RegistroMxFragment": traza = "/Registro/Mx";
                break;

            // Gives /Knowledge centers, with a space, unlike the KnowledgeCenters path in
            // ZonasBanners.
            case "AppskcsListFragment": traza = "/Knowledge centers";
                break;
            // These three fragments and VerCalculosActivity all share the /Herramientas/Dosis
            // pediatrica prefix.
            case "DCFragment": traza = "/Herramientas/Dosis pediatrica";
                break;
            case "IDFragment": traza = "/Herramientas/Dosis pediatrica/Inhaladores";
                break;
            case "SDFragment": traza = "/Herramientas/Dosis pediatrica/Especiales";
                break;
            case "VerCalculosActivity": traza = "/Herramientas/Dosis pediatrica/DetalleCalculos";
                break;

            case "InteraccionesHomeFragment": traza = "/Interacciones";
                break;
            case "InteraccionDescripcionActivity": traza = "/Interacciones/Detalle";
                break;

            case "MediaDetailFragment": traza = "/Multimedia/Media";
                break;
            case "MultimediaFragment": traza = "/Multimedia/Listado multimedias/Especialidad propia";
                break;
            case "MultimediaListFragment": traza = "/Multimedia/Listado multimedias";
                break;

            // PatologiaFichaFragment and PatologiaMenuLinkFragment return the same strings as
            // ZonasBanners.PAT_FICHA and ZonasBanners.PAT_CATEGORIA.
            case "PatologiaFichaFragment": traza = "/Patologias/Ficha";
                break;
            case "PatologiaMainFragment": traza = "/Patologias/Indice";
                break;
            case "PatologiaMenuLinkFragment": traza = "/Patologias/Categoria";
                break;
            case "PatologiaAutoresActivity": traza = "/Patologias/Autores";
                break;
            // PatologiaVerImagenesActivity maps to /Patologias/Medias, while the /Patologias/Ver
            // imagen trace belongs to PatologiaDetalleActivity below.
            case "PatologiaVerImagenesActivity": traza = "/Patologias/Medias";
                break;
            // PatologiaFichaSubActivity and PatologiaWebViewActivity share /Patologias/Epigrafe,
            // so the trace alone cannot tell them apart.
            case "PatologiaFichaSubActivity": traza = "/Patologias/Epigrafe";
                break;
            case "PatologiaWebViewActivity": traza = "/Patologias/Epigrafe";
                break;
            case "PatologiaDetalleActivity": traza = "/Patologias/Ver imagen";
                break;

            case "CorrectAnswerFragment": traza = "/Reto/Respuesta correcta";
                break;
            case "ListadoRetosFragment": traza = "/Reto/Retos pasados";
                break;
            case "RetoFragment": traza = "/Reto";
                break;
            case "ToolListFragment": traza = "/Herramientas";
                break;
            case "ToolsCategoriaListFragment": traza = "/Herramientas/Listado";
                break;
            case "InterstitialActivity": traza = "/Sponsor";
                break;
            case "WalkthroughActivity": traza = "/Walkthrough";
                break;
            // Both web view classes, the activity and the fragment, return /WebView and so share
            // one trace.
            case "IdoctusWebviewActivity": traza = "/WebView";
                break;
            case "IdoctusWebviewFragment": traza = "/WebView";
                break;

            case "AcneHomeFragment": traza = "/Acne/Home";
                break;
            case "DocalertsAcneFragment": traza = "/Acne/Docalerts/Lista";
                break;
            // The bracketed [SECCION] here and [TITULO] below are part of the returned string;
            // this method does not fill them in.
            case "DocsListFragment": traza = "/Acne/Documentos/Listado[SECCION]";
                break;
            case "DocOnlineFragment": traza = "/Documentos/Detalle[TITULO]";
                break;
            case "RespuestasListFragment": traza = "/Acne/Respuestas expertas";
                break;
            case "RespuestasDetailFragment": traza = "/Acne/Respuestas expertas/Detalle";
                break;
            case "RespuestasNavFragment": traza = "/Acne/Respuestas expertas/Listado Temas";
                break;
            // The parent and index fragments both fall under /Acne/Vademecum, and the index adds
            // /Listado.
            case "VademecumParentFragment": traza = "/Acne/Vademecum";
                break;
            case "VademecumIndexFragment": traza = "/Acne/Vademecum/Listado";
                break;

            // Same value as ZonasBanners.VACUNAS_HOME.
            case "VacunasHomeFragment": traza = "/Vacunas/Home";
                break;
            case "BuscadorVacunasFragment": traza = "/Vacunas/Home/Buscador";
                break;
            case "DocalertsVacunasFragment": traza = "/Vacunas/Docalerts/Lista";
                break;

            // GtamHomeFragment gives /Gtam/Inicio, which differs from ZonasBanners.GTAM_HOME,
            // /Gtam/Home.
            case "GtamHomeFragment": traza = "/Gtam/Inicio";
                break;
            case "GtamWelcomeActivity": traza = "/Gtam/Splash";
                break;

            // A screen class not listed in this switch, including any new one, gets the empty
            // string until a case is added for it.
            case "CovidHomeFragment": traza = "/Covid/Home";
                break;
            case "DocalertsCovidFragment": traza = "/Covid/Docalerts";
                break;
        }

        return traza;
    }
}
