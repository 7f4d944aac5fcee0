-- Part of the replacement server for the app's back end (a stand-in, not the real service).
CREATE TABLE indice_navegacion (id_nivel_2 INTEGER, nivel_2_orden INTEGER, nivel_2_titulo TEXT, tipo_contenido TEXT, id_contenido TEXT, orden_contenido INTEGER, titulo_contenido TEXT);
CREATE TABLE cabecera_modulo (title TEXT, image_url TEXT, link_content_id TEXT, link_content_type TEXT);
CREATE TABLE semi_contenido (id_contenido INTEGER PRIMARY KEY, titulo TEXT, iDoctusID INTEGER, titulo_normalizado TEXT);
CREATE TABLE semi_contenido_has_tipos_contenidos (contenido_id_contenido INTEGER, tipo_contenido INTEGER, PRIMARY KEY (contenido_id_contenido, tipo_contenido));
CREATE TABLE semi_etiquetas (id_etiquetas INTEGER PRIMARY KEY, etiqueta TEXT);
CREATE TABLE semi_contenido_has_etiquetas (contenido_id_contenido INTEGER, etiquetas_id_etiquetas INTEGER, PRIMARY KEY (contenido_id_contenido, etiquetas_id_etiquetas));
CREATE TABLE semi_areas_conocimiento (id_area_conocimiento INTEGER PRIMARY KEY, area_conocimiento TEXT);
CREATE TABLE semi_contenido_has_areas_conocimiento (contenido_id_contenido INTEGER, areas_conocimiento_id_area_conocimiento INTEGER, PRIMARY KEY (contenido_id_contenido, areas_conocimiento_id_area_conocimiento));
CREATE TABLE semi_abreviaturas (id_abreviatura INTEGER PRIMARY KEY, abreviatura TEXT, desarrollo TEXT);
CREATE TABLE semi_contenido_has_abreviaturas (contenido_id_contenido INTEGER, abreviaturas_id_abreviatura INTEGER, PRIMARY KEY (contenido_id_contenido, abreviaturas_id_abreviatura));
CREATE TABLE iconos (id_icono INTEGER PRIMARY KEY, icono TEXT);
CREATE TABLE indices_navegacion (id_indice_navegacion INTEGER PRIMARY KEY, parent_id_indice_navegacion INTEGER, titulo TEXT, deeplink TEXT, id_icono INTEGER, orden INTEGER);
CREATE TABLE semi_media (id_media INTEGER PRIMARY KEY, media TEXT, content_type TEXT, contenido_id INTEGER);
CREATE TABLE semi_secciones (id_seccion INTEGER PRIMARY KEY, parent INTEGER, seccion TEXT, contenido_html TEXT, id_contenido INTEGER, orden INTEGER, target_blank INTEGER DEFAULT 0, is_zoomable INTEGER DEFAULT 0);
CREATE TABLE semi_bibliografia (id_bibliografia INTEGER PRIMARY KEY, contenido_id_contenido INTEGER, anchor TEXT, url TEXT, orden INTEGER);
CREATE TABLE semi_configuracion (clave TEXT PRIMARY KEY, valor TEXT);
