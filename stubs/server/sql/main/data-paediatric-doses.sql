-- Part of the replacement server for the app's back end (a stand-in, not the real service).
-- Paediatric dose rows that reach the remaining branches of the dose rules: a whole-tablet dose at two equal intervals,
-- a tablet dose whose second interval rounds to one figure, a dose without intervals, and a weight-only presentation
-- whose unbanded per-kg dose is followed by a banded one.
INSERT INTO dosisped_pa VALUES (6, 'Dexametasona', 'Corticoide. ', 'Laringitis aguda y crisis asmática.', 112, 'DEXAMETASONA');
INSERT INTO dosisped_presentacion VALUES (10, 3, 500, 'mg', -1, '', 'Comprimido', -1, '');
INSERT INTO dosisped_presentacion VALUES (11, 6, 1, 'mg', -1, '', 'Comprimido', -1, '');
INSERT INTO dosisped_presentacion VALUES (12, 6, 1, 'mg', 1, 'ml', 'Solución oral', -1, '');
INSERT INTO dosisped_presentacion VALUES (13, 3, 500, 'mg', 5, 'ml', 'Suspensión oral', -1, '');
INSERT INTO dosisped_dosis VALUES (12, 5, 10, 0, 0, 1500, 1500, 'mg', 8, 8, 'horas', 1, 0, 0, 0, '', '', '', '');
INSERT INTO dosisped_dosis VALUES (13, 1, 5, 0, 0, 0.15, 0.3, 'mg', 24, 1, 'horas', 1, 0, 0, 0, '', '', '', '');
INSERT INTO dosisped_dosis VALUES (14, 0, 15, 0, 0, 2, 4, 'mg', 0, 0, 'horas', 1, 0, 0, 0, '', '', 'Dosis única diaria por la mañana.', '');
INSERT INTO dosisped_dosis VALUES (15, 0, 0, 0, 0, 40, 50, 'mg', 8, 12, 'horas', 0, 0, 1, 0, '', '', 'Duración habitual del tratamiento: 5-7 días.', '');
INSERT INTO dosisped_dosis VALUES (16, 0, 0, 40, 60, 25, 30, 'mg', 8, 12, 'horas', 0, 1, 1, 0, '', '', 'A partir de 40 kg, no superar la dosis de adultos.', '');
INSERT INTO dosisped_presentacion_dosis VALUES (10, 12);
INSERT INTO dosisped_presentacion_dosis VALUES (11, 13);
INSERT INTO dosisped_presentacion_dosis VALUES (12, 14);
INSERT INTO dosisped_presentacion_dosis VALUES (13, 15);
INSERT INTO dosisped_presentacion_dosis VALUES (13, 16);
