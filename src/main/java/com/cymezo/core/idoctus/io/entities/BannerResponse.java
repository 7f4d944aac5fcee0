package com.cymezo.core.idoctus.io.entities;

import org.simpleframework.xml.Root;

/**
 * Reply of the ad server's get_banner.php (XML). No field of it is read by the app.
 */
@Root(strict = false)
public class BannerResponse {
}
