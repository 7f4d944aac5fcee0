/*
 * Orders MedicamentPA entries by name, breaking ties by quantity, each through its own compareTo,
 * so a null name or quantity throws.
 */
package com.cymezo.core.idoctus.common.utils;

import com.cymezo.core.idoctus.model.entities.medicamentos.MedicamentPA;

import java.util.Comparator;

public class CustomComparator implements Comparator<MedicamentPA> {
    @Override
    public int compare(MedicamentPA o1, MedicamentPA o2) {
        if (o1.getNombre().compareTo(o2.getNombre()) == 0) {
            return o1.getCantidad().compareTo(o2.getCantidad());
        } else {
            return o1.getNombre().compareTo(o2.getNombre());
        }
    }
}
