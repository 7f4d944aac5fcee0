-- Part of the replacement server for the app's back end (a stand-in, not the real service).
CREATE TABLE indice_navegacion (id_nivel_2 INTEGER, nivel_2_orden INTEGER, nivel_2_titulo TEXT, nivel_3_titulo TEXT, tipo_contenido TEXT, id_contenido TEXT, orden_contenido INTEGER, titulo_contenido TEXT);
CREATE TABLE documentos (id_documento INTEGER PRIMARY KEY, id_documento_padre INTEGER, titulo TEXT, url TEXT, tipo_documento TEXT, documento_descargable INTEGER, enviable_mail INTEGER, orden_documento INTEGER, keywords TEXT);
CREATE TABLE menu_vademecum_acne (id INTEGER PRIMARY KEY, id_menu_padre INTEGER, id_documento INTEGER, titulo TEXT, orden INTEGER, nivel INTEGER);
CREATE TABLE menu_faq_category (id INTEGER, id_menu_padre INTEGER, id_documento INTEGER, titulo TEXT, orden INTEGER, nivel INTEGER);
CREATE TABLE respuestas_expertas (id INTEGER PRIMARY KEY, titulo TEXT, respuesta TEXT, categoria TEXT, autor TEXT, idimagen INTEGER, keywords TEXT, changed TEXT, titulo_bibliografia TEXT, url_bibliografia TEXT);
CREATE TABLE imagenes (id INTEGER PRIMARY KEY, imagen_url TEXT, imagen_b64 TEXT);
CREATE TABLE bibliografia_respuestas_expertas (id_respuesta_experta INTEGER, titulo TEXT, url TEXT, orden INTEGER);
CREATE TABLE herramientas (id INTEGER PRIMARY KEY, filename TEXT, nombre TEXT);
CREATE TABLE banners (id INTEGER, dispositivo TEXT, url TEXT, imagen TEXT, PRIMARY KEY (id, dispositivo));
CREATE TABLE cabecera_modulo (title TEXT, subtitulo TEXT, image_url TEXT, link_content_id TEXT, link_content_type TEXT);
CREATE VIRTUAL TABLE buscador USING fts4 (id_vinculante, tipo, nombre_tipo, nombre_buscar, nombre_mostrar, mostrar_keywords, keywords, orden, url_app);
