-- Part of the replacement server for the app's back end (a stand-in, not the real service).
-- The 22 clinical calculators of the tools list (ids 301-322), each opened by its tool id.
INSERT INTO herramienta VALUES (301, 'Filtrado glomerular (MDRD-4)', 'Filtrado glomerular estimado con la ecuación MDRD-4.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (302, 'Clasificación Child-Pugh', 'Gravedad de la hepatopatía crónica y supervivencia.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (303, 'MELD', 'Puntuación MELD y mortalidad a 3 meses.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (304, 'Manejo de la cirrosis', 'Guía de manejo de las complicaciones de la cirrosis.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (305, 'Cribado de depresión', 'A quién y cómo cribar la depresión.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (306, 'Cribado de neoplasias', 'Cribados de cáncer recomendados según sexo, edad y factores de riesgo.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (307, 'Depresión: diagnóstico y tratamiento', 'Gravedad del episodio depresivo y recomendación de tratamiento.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (308, 'Diagnóstico de diabetes', 'Diagnóstico de diabetes y prediabetes.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (309, 'Tratamiento de la diabetes', 'Algoritmo de tratamiento de la diabetes tipo 2.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (310, 'Dislipemia y TAR', 'Hipolipemiantes y su uso con el tratamiento antirretroviral.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (311, 'Efectos secundarios de los ARV', 'Efectos secundarios de cada antirretroviral.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (312, 'Diagnóstico de HTA', 'Clasificación de la presión arterial y riesgo cardiovascular añadido.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (313, 'Tratamiento de HTA', 'Algoritmo de tratamiento de la hipertensión.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (314, 'Nefropatía', 'Seguimiento de la nefropatía según filtrado y proteinuria.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (315, 'Nefrotoxicidad del TAR', 'Nefrotoxicidad del tratamiento antirretroviral.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (316, 'Opioides', 'Interacciones de los opioides con el tratamiento antirretroviral.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (317, 'Riesgo cardiovascular', 'Riesgo cardiovascular a 10 años (Framingham).', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (318, 'Inicio del TAR', 'Cuándo iniciar el tratamiento antirretroviral.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (319, 'Pautas de TAR', 'Pautas de tratamiento antirretroviral.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (320, 'Vitamina D', 'Algoritmo de la vitamina D.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (321, 'ARV en insuficiencia hepática', 'Dosis de antirretrovirales en la insuficiencia hepática.', NULL, 'VIH', 1, 1);
INSERT INTO herramienta VALUES (322, 'ARV en insuficiencia renal', 'Dosis de antirretrovirales en la insuficiencia renal.', NULL, 'VIH', 1, 1);
