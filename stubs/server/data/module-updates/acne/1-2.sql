INSERT OR REPLACE INTO documentos VALUES (103, 100, 'Guía rápida de retinoides tópicos', 'https://ws.modules.example/docs/acne/ficha_tecnica.pdf', 'pdf', 1, 1, 3, 'RETINOIDES TOPICOS');
UPDATE cabecera_modulo SET title = 'Consenso actualizado sobre isotretinoína oral';
