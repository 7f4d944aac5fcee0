-- Part of the replacement server for the app's back end (a stand-in, not the real service).
-- Sample rows for the medicine cards: warnings and presentations sections, a renal dosage text, medicines without
-- a technical sheet and one more paracetamol presentation.
INSERT INTO epigrafe VALUES (500, 'Advertencias y alertas', -1, 0, '/Advertencias', 1);
INSERT INTO epigrafe VALUES (668, 'Presentaciones y precios', -1, 9, '/Presentaciones', 1);
INSERT INTO medicamento_has_epigrafe VALUES (1001, 500, 5, 1, 1);
INSERT INTO medicamento_has_epigrafe VALUES (1001, 668, 2, 1, 1);
INSERT INTO medicamento_has_epigrafe VALUES (1010, 500, 34, 1, 1);
INSERT INTO medicamento_has_epigrafe VALUES (1010, 668, 32, 1, 1);
INSERT INTO principioactivo_has_epigrafe VALUES (102, 500, 15, 1, 1);
INSERT INTO principioactivo_has_epigrafe VALUES (102, 668, 12, 1, 1);
INSERT INTO ficha_tecnica_medicamento VALUES (1002, NULL);
INSERT INTO medicamento VALUES (1015, 'Paracetamol Iberia', '500 mg 20 comprimidos EFG', 1, 1, '700115', 0, 1, 1, 1.20, 1.15, 0.75, 0, 0, 'ES', 0, 0, 220015, 'N02BE01', 'N02BE', 0, 0, 1, 2);
INSERT INTO medicamento_has_principioactivo VALUES (1015, 101, 500, 'mg', 1);
INSERT INTO medicamento_has_agrupacionhomogenea_has_comunidadautonoma VALUES (1015, 1, 0, 1);
INSERT INTO principioactivo_has_epigrafe VALUES (101, 668, 2, 1, 1);
INSERT INTO ficha_tecnica_medicamento VALUES (1014, NULL);
INSERT INTO epigrafe VALUES (107, 'Insuficiencia renal', 4, 3, '/Posologia/Insuficiencia renal', 1);
INSERT INTO texto VALUES (9001, '<p>Aclaramiento de creatinina inferior a 10 ml/min: intervalo mínimo de 8 horas entre dosis.</p>');
INSERT INTO medicamento_has_epigrafe VALUES (1001, 107, 9001, 1, 1);
