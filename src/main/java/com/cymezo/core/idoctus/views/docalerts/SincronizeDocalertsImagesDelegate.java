package com.cymezo.core.idoctus.views.docalerts;

/**
 * Told when the docalert images have been downloaded and stored.
 */
public interface SincronizeDocalertsImagesDelegate {

    void didUpdateImages();
}
