// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import java.nio.charset.StandardCharsets;

/**
 * The ad server's get_banner.php on any host: there are no campaigns here, so every zone is
 * answered with a reply that holds no bannerContent ("no banner"); push_stats.php takes the stats.
 */
final class AdEndpoints {

    void register(Router router) {
        router.addOnAnyHost("/www/delivery/ws/get_banner.php", this::noBanner);
        router.addOnAnyHost("/www/delivery/ws/push_stats.php", this::noBanner);
    }

    private void noBanner(Exchange ex) throws Exception {
        ex.send(200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root></root>".getBytes(StandardCharsets.UTF_8));
    }
}
