package com.cymezo.core.idoctus.ads;

import com.cymezo.core.idoctus.model.entities.ads.Banner;

/**
 * Interfaz para hacer callback cuando se recibe la respuesta de Revive, sea cual sea
 */
public interface ReviveDelegate {

    void onFinish(Banner banner);
    void didGetBanner(Banner banner);
}
