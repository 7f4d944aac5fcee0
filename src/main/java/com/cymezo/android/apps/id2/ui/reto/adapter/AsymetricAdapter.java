package com.cymezo.android.apps.id2.ui.reto.adapter;

import com.cymezo.android.apps.id2.model.entities.reto.Reto;

import java.util.List;

/**
 * Adapter of the asymmetric challenges grid that can grow or be refilled.
 */
public interface AsymetricAdapter {

    void appendItems(List<Reto> items);

    void setItems(List<Reto> items);
}
