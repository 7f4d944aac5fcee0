-- Part of the replacement server for the app's back end (a stand-in, not the real service).
-- Main database db.db (version 243001): the tables and columns the app's queries on MySQLiteHelper read and write.
-- Home, menus, news, settings, notifications
CREATE TABLE menus_android (rowid INTEGER PRIMARY KEY, screen TEXT, dispositivo TEXT, orden INTEGER, title TEXT, image_name TEXT, accion TEXT, resignable INTEGER, identifier TEXT, parent_id INTEGER, imagen TEXT);
CREATE TABLE noticias_patrocinador (nid INTEGER PRIMARY KEY, titulo TEXT, body TEXT, resumen_noticia TEXT, resumen_imagen TEXT, fecha_creacion INTEGER, boton_ver_mas_link TEXT, boton_ver_mas_texto TEXT, url TEXT);
CREATE TABLE noticias_abbott (nid INTEGER PRIMARY KEY, titulo TEXT, body TEXT, resumen TEXT, imagen TEXT, fecha_creacion INTEGER, link_app_mobile TEXT, texto_boton_app_mobile TEXT, url_pdf TEXT);
CREATE TABLE configuracion (id_configuracion TEXT PRIMARY KEY, epigrafe_contenido TEXT, texto_contenido TEXT, url TEXT, orden INTEGER);
CREATE TABLE id_config (name TEXT PRIMARY KEY, value TEXT);
CREATE TABLE notificaciones (id INTEGER PRIMARY KEY, titulo TEXT, contenido TEXT, url_imagen TEXT, link TEXT, leido INTEGER, timestamp INTEGER, pushed INTEGER);
CREATE TABLE palabras_esponsorizadas (id_palabra INTEGER PRIMARY KEY, palabra TEXT, minimo_caracteres INTEGER, peso INTEGER);
CREATE TABLE documentos (id_documento INTEGER PRIMARY KEY, id_documento_padre INTEGER, titulo TEXT, url TEXT, tipo_documento TEXT, documento_descargable INTEGER, enviable_mail INTEGER, orden_documento INTEGER);
-- Specialities, doc alerts, modules and search
CREATE TABLE especialidad (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE docalerts (id INTEGER PRIMARY KEY, titulo TEXT, autor TEXT, fecha TEXT, fuente TEXT, contenido TEXT, titulo_original TEXT, enlace_original TEXT, publicacion TEXT, openaccess TEXT, leido INTEGER, orden INTEGER, etiquetas TEXT, mostrar_boton INTEGER, imagen_miniatura TEXT, imagen_ficha TEXT, is_my_docalert INTEGER, created INTEGER, changed INTEGER, link_app_mobile TEXT, texto_boton_app_mobile TEXT, imagen_estatica TEXT);
CREATE TABLE especialidad_has_docalert (docalert_id INTEGER, especialidad_id INTEGER, PRIMARY KEY (docalert_id, especialidad_id));
CREATE TABLE modulos (id_modulo INTEGER PRIMARY KEY, nombre TEXT);
CREATE VIRTUAL TABLE buscador USING fts4 (id_vinculante, espeunic, codact, tipo, nombre_tipo, nombre_buscar, nombre_mostrar, keywords, mostrar_keywords, orden, url_app, is_sinonimo);
CREATE VIRTUAL TABLE buscador_modulos USING fts4 (id_modulo, id_vinculante, nombre_tipo, nombre_mostrar, nombre_buscar, keywords, orden, icono, depplink);
-- Medicines and active ingredients
CREATE TABLE laboratorio (id INTEGER PRIMARY KEY, nombre TEXT, url TEXT);
CREATE TABLE formafarmaceutica (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE comunidadautonoma (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE medicamento (id INTEGER PRIMARY KEY, nombre TEXT, descripcion TEXT, formafarmaceutica_id INTEGER, tiene_formafarmaceutica INTEGER, codigo_nacional TEXT, comercial INTEGER, financiado INTEGER, laboratorio_id INTEGER, precio_iva_incluido REAL, precio_iva_no_incluido REAL, precio_laboratorio REAL, tiene_alerta INTEGER, tiene_advertencia INTEGER, pais_origen TEXT, uso_hospitalario INTEGER, tiene_ficha INTEGER, id_md_unico INTEGER, atc TEXT, grupo_terapeutico TEXT, filtro_embarazo INTEGER, filtro_lactancia INTEGER, filtro_insuficienciarenal INTEGER, filtro_insuficienciahepatica INTEGER);
CREATE TABLE pa (id INTEGER PRIMARY KEY, nombre TEXT, pais_origen TEXT, filtro_embarazo INTEGER, filtro_lactancia INTEGER, filtro_insuficienciarenal INTEGER, filtro_insuficienciahepatica INTEGER, tiene_alerta INTEGER, tiene_advertencia INTEGER);
CREATE TABLE medicamento_has_principioactivo (medicamento_id INTEGER, principioactivo_id INTEGER, cantidad REAL, unidad TEXT, financiado INTEGER);
CREATE TABLE asociaciones (id_asociacion INTEGER PRIMARY KEY, nombre TEXT, filtro_embarazo INTEGER, filtro_lactancia INTEGER, filtro_insuficienciarenal INTEGER, filtro_insuficienciahepatica INTEGER);
CREATE TABLE asociaciones_pas (id_asociacion INTEGER, id_pa INTEGER);
CREATE TABLE medicamento_has_agrupacionhomogenea_has_comunidadautonoma (medicamento_id INTEGER, comunidadautonoma_id INTEGER, medicamento_financiado INTEGER, is_precio_inferior INTEGER);
CREATE TABLE mx_med_datosadicionales (espeunic INTEGER PRIMARY KEY, tipo INTEGER, registro TEXT, ippa TEXT, causes INTEGER, imss INTEGER);
CREATE TABLE exipiente (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE medicamento_has_exipiente (medicamento_id INTEGER, exipiente_id INTEGER);
CREATE TABLE ficha_tecnica_medicamento (id_medicamento INTEGER PRIMARY KEY, url_pdf TEXT);
-- Card sections (epigraphs), texts, pathologies per section, alerts and warnings
CREATE TABLE epigrafe (id INTEGER PRIMARY KEY, descripcion TEXT, parent_id INTEGER, orden INTEGER, path TEXT, visible_app INTEGER);
CREATE TABLE texto (id INTEGER PRIMARY KEY, texto TEXT);
CREATE TABLE medicamento_has_epigrafe (medicamento_id INTEGER, epigrafe_id INTEGER, texto_id INTEGER, orden INTEGER, peso INTEGER);
CREATE TABLE principioactivo_has_epigrafe (principioactivo_id INTEGER, epigrafe_id INTEGER, texto_id INTEGER, orden INTEGER, peso INTEGER);
CREATE TABLE patolo (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE patolo_epigrafe_medicamento (medicamento_id INTEGER, epigrafe_id INTEGER, id_patologia INTEGER, mostrar_epigrafe INTEGER, enfermedad INTEGER);
CREATE TABLE patolo_epigrafe_principioactivo (principioactivo_id INTEGER, epigrafe_id INTEGER, id_patologia INTEGER);
CREATE TABLE alertamedicamento (medicamento_id INTEGER, alerta TEXT);
CREATE TABLE alertapa (principioactivo_id INTEGER, alerta TEXT);
CREATE TABLE categorias_advertencias_seguridad (id_categoria INTEGER PRIMARY KEY, categoria TEXT);
CREATE TABLE advertenciaseguridadmedicamento (medicamento_id INTEGER, texto TEXT, id_categoria INTEGER);
CREATE TABLE advertenciaseguridadpa (pa_id INTEGER, texto TEXT, id_categoria INTEGER);
-- Card buttons (icons)
CREATE TABLE iconos (id_icono INTEGER PRIMARY KEY, icono TEXT);
CREATE TABLE textos_iconos_medicamentos (id_texto_icono INTEGER PRIMARY KEY, texto TEXT);
CREATE TABLE textos_cabecera_iconos_medicamentos (id_texto_cabecera INTEGER PRIMARY KEY, texto_cabecera TEXT);
CREATE TABLE iconos_medicamentos (espeunic INTEGER, tipo INTEGER, url TEXT, id_icono INTEGER, id_texto_icono INTEGER, id_texto_cabecera INTEGER, orden INTEGER, tipo_icono_trazas TEXT, fecha_inicio INTEGER, fecha_fin INTEGER);
CREATE TABLE iconos_pas (codact INTEGER, tipo INTEGER, url TEXT, id_icono INTEGER, id_texto_icono INTEGER, id_texto_cabecera INTEGER, orden INTEGER, tipo_icono_trazas TEXT, fecha_inicio INTEGER, fecha_fin INTEGER);
CREATE TABLE iconos_combinaciones (codaso INTEGER, tipo INTEGER, url TEXT, id_icono INTEGER, id_texto_icono INTEGER, id_texto_cabecera INTEGER, orden INTEGER, tipo_icono_trazas TEXT, fecha_inicio INTEGER, fecha_fin INTEGER);
CREATE TABLE iconos_ficha_medicamentos (contenido TEXT PRIMARY KEY, icono TEXT, icono_disabled TEXT, texto_icono TEXT);
-- Interactions
CREATE TABLE interaccionprincipioactivo (interaccion INTEGER PRIMARY KEY, pa_id INTEGER, pa_nombre TEXT, pa_id1 INTEGER, pa_nombre1 TEXT, severidad INTEGER, nombre TEXT, EFECTO INTEGER, IMPORTANCIA INTEGER, MECANISMO INTEGER, EVIDENCIAS INTEGER, REFERENCIAS INTEGER);
-- Navigation index (ATC, speciality / pharmacological activity, speciality / pathology, laboratories)
CREATE TABLE indice_navegacion_orden (id TEXT PRIMARY KEY, descripcion TEXT, orden INTEGER);
CREATE TABLE indice_navegacion (indice_navegacion_id INTEGER PRIMARY KEY, tipo TEXT, nivel TEXT, parent_id TEXT, id TEXT, nombre TEXT, lbl_id TEXT, is_final INTEGER, id_n1 TEXT, id_n2 TEXT, id_n3 TEXT, id_n4 TEXT);
CREATE TABLE indice_navegacion_has_pa (tipo_indice TEXT, nivel TEXT, parent_id TEXT, id TEXT, pa_id INTEGER, pa_nombre TEXT, tipo INTEGER);
CREATE TABLE actividad_farmacologica (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE pa_has_actividad_farmacologica (id_pa INTEGER, id_actividad_farmacologica INTEGER);
CREATE TABLE categoria_has_pa (categoria_id INTEGER, principioactivo_id INTEGER);
-- Paediatric doses
CREATE TABLE dosisped_pa (id_pa INTEGER PRIMARY KEY, principio_activo TEXT, comentario1 TEXT, comentario2 TEXT, cod_act INTEGER, search_text TEXT);
CREATE TABLE dosisped_presentacion (id_presentacion INTEGER PRIMARY KEY, id_pa INTEGER, concentracion_pa REAL, unids_concentracion TEXT, volumen REAL, unids_volumen TEXT, administracion TEXT, equiv_gotas INTEGER, unids_gotas TEXT);
CREATE TABLE dosisped_presentacion_dosis (id_presentacion INTEGER, id_dosis INTEGER);
CREATE TABLE dosisped_dosis (id_dosis INTEGER PRIMARY KEY, edad_min REAL, edad_max REAL, peso_min INTEGER, peso_max INTEGER, dtd_min REAL, dtd_max REAL, unids_dtd TEXT, intervalo_min INTEGER, intervalo_max INTEGER, unids_intervalo TEXT, dosis_tramo_edad INTEGER, dosis_tramo_peso INTEGER, dosis_kg INTEGER, dosis_situacion_especial INTEGER, situacion_especial TEXT, precaucion_uso TEXT, comentario TEXT, comentario_sin_dosificacion TEXT);
CREATE TABLE dosisped_farmacos_inhalados (farmaco TEXT, texto TEXT);
CREATE TABLE dosisped_farmacos_especiales (farmaco TEXT, texto TEXT);
-- Tools
CREATE TABLE herramienta (id INTEGER PRIMARY KEY, nombre TEXT NOT NULL, descripcion TEXT NOT NULL, filename TEXT, keywords TEXT, nativo INTEGER, visible INTEGER);
CREATE TABLE categoria_de_herramienta (id_categoria INTEGER PRIMARY KEY, nombre TEXT, orden INTEGER);
CREATE TABLE herramienta_categoria (id_herramienta INTEGER, id_categoria INTEGER);
-- Pathologies
CREATE TABLE menu_patologia (mlid INTEGER PRIMARY KEY, plid INTEGER, link_title TEXT, depth INTEGER);
CREATE TABLE menu_links_patologia (mlid INTEGER, patid INTEGER, codpat INTEGER, title TEXT);
CREATE TABLE patologia (id INTEGER PRIMARY KEY, fuente TEXT, autores TEXT, title TEXT, abstract TEXT, keywords TEXT, actualizaciones TEXT, informacionsociedades TEXT, dtdversion INTEGER, tienemultimedia INTEGER, tienebibliografia INTEGER, caratula_multimedia_url TEXT, fecha_ultima_actualizacion TEXT, copyright TEXT, referencias TEXT);
CREATE TABLE epigrafepatologia (id TEXT, patologia_id INTEGER, parent_id TEXT, orden INTEGER, title TEXT, content TEXT, tiene_subcapitulos INTEGER, PRIMARY KEY (patologia_id, id));
CREATE TABLE bibliografia_patologia (id TEXT, texto TEXT, patologia_id INTEGER, orden INTEGER, PRIMARY KEY (patologia_id, id));
CREATE TABLE cuadropatologia (id TEXT, title TEXT, html TEXT, patologia_id INTEGER, PRIMARY KEY (patologia_id, id));
CREATE TABLE mediapatologia (id INTEGER PRIMARY KEY, tipomedia TEXT, patologia_id INTEGER, label TEXT, caption TEXT, figure_id TEXT, link TEXT, media_url TEXT);
-- Challenges
CREATE TABLE reto (id INTEGER PRIMARY KEY, pregunta TEXT, url_imagen TEXT, url_thumb TEXT, detalle TEXT, explicacion TEXT, bibliografia TEXT, ver_mas_info_texto TEXT, ver_mas_info_url TEXT, ver_mas_info_texto_boton TEXT, total_respuestas INTEGER, created INTEGER, changed INTEGER, image_thumb TEXT, id_campana INTEGER, texto_reto_1 TEXT, reto_externo TEXT, url_externa TEXT, valoracion REAL, valoracion_usuario REAL, cantidad_valoraciones INTEGER, mostrar_valoracion INTEGER);
CREATE TABLE respuesta (id INTEGER, etiqueta TEXT, num_respuestas INTEGER, correcta INTEGER, reto_id INTEGER);
CREATE TABLE autor (id INTEGER, nombre TEXT, cargo TEXT, filiacion TEXT, url_foto TEXT, reto_id INTEGER);
CREATE TABLE links_autor (id INTEGER, autor_id INTEGER, url TEXT, title TEXT);
CREATE TABLE reto_especialidad (id_reto INTEGER, id_especialidad INTEGER);
CREATE TABLE reto_etiqueta (id_reto INTEGER, id_etiqueta INTEGER);
CREATE TABLE reto_serie (id_reto INTEGER, id_serie INTEGER);
-- Multimedia and AAOS
CREATE TABLE multimedia (id INTEGER PRIMARY KEY, titulo TEXT, descripcion TEXT, formato TEXT, fecha TEXT, palabras_clave TEXT, fuentes TEXT, autor TEXT, copyright TEXT, count_visitas INTEGER, url_page TEXT, url_media TEXT, url_thumb TEXT, url_watermark TEXT);
CREATE TABLE especialidad_mm (id INTEGER PRIMARY KEY, nombre TEXT);
CREATE TABLE especialidad_has_multimedia (especialidad_id INTEGER, multimedia_id INTEGER);
CREATE TABLE contenido_relacionado (id_contenido1 INTEGER, tipo_contenido1 TEXT, id_contenido2 INTEGER, tipo_contenido2 TEXT);
CREATE TABLE indice_navegacion_aaos (id INTEGER PRIMARY KEY, id_navegacion_aaos INTEGER, nivel INTEGER, titulo TEXT, parent_id INTEGER, orden INTEGER, anyo TEXT);
CREATE TABLE contenidos_aaos (id INTEGER PRIMARY KEY, id_navegacion_aaos INTEGER, id_contenido INTEGER, titulo TEXT, desccripcion TEXT, url_contenido_adicional TEXT, url_contenido_mobile1 TEXT, url_contenido_mobile2 TEXT, tipo_contenido TEXT, fuente TEXT, autor TEXT, copyright TEXT, palabras_clave TEXT);
-- Apps and knowledge centres, drug library campaigns
CREATE TABLE applications (id INTEGER PRIMARY KEY, title TEXT, description TEXT, link TEXT, install_link TEXT, icon TEXT, changed INTEGER, orden INTEGER, plataforma TEXT, zona TEXT, visible INTEGER);
CREATE TABLE documentos_campanas (id_campana INTEGER, id_documento TEXT, titulo_documento TEXT, uri TEXT, id_icono INTEGER, boton_compartir TEXT, texto_boton_compartir TEXT);
