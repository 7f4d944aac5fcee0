// Part of the replacement server for the app's back end (a stand-in, not the real service).
package replacement.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * GETs of files on any host: the database zips at /files/&lt;name&gt; (with Content-Length, which
 * the app's download progress divides by) and the module databases unzipped; any image path
 * (.png, .jpg, .jpeg, .gif, .webp; the library fetches its icons with POST): the file of
 * data/images with the same file name, or else data/images/placeholder.png; any .pdf path: the
 * file of data/docs with that file name.
 */
final class FileEndpoints {

    private final Databases databases;
    private final Path images;

    FileEndpoints(Databases databases, Path images) {
        this.databases = databases;
        this.images = images.toAbsolutePath().normalize();
    }

    void register(Router router) {
        router.addMatcher(ex -> isGet(ex) && ex.path().startsWith("/files/"), this::download);
        router.addMatcher(ex -> (isGet(ex) || "POST".equals(ex.method())) && isImage(ex.path()), this::image);
        router.addMatcher(ex -> isGet(ex) && ex.path().toLowerCase(Locale.ROOT).endsWith(".pdf"), this::pdf);
    }

    private void download(Exchange ex) throws Exception {
        String name = ex.path().substring("/files/".length());
        if (name.startsWith("updates/") && databases.updateFile(name.substring("updates/".length())) != null) {
            ex.sendFile("text/plain; charset=utf-8", databases.updateFile(name.substring("updates/".length())));
            return;
        }
        Path zip = databases.zip(name);
        if (zip == null && databases.moduleDb(name) != null) {
            ex.sendFile("application/octet-stream", databases.moduleDb(name));
            return;
        }
        if (zip == null) {
            ex.sendJson(404, Router.messages("No such file: " + ex.path()));
            return;
        }
        ex.sendFile("application/zip", zip);
    }

    private void image(Exchange ex) throws Exception {
        String name = ex.path().substring(ex.path().lastIndexOf('/') + 1);
        Path file = images.resolve(name).normalize();
        if (!file.startsWith(images) || !Files.isRegularFile(file)) {
            file = images.resolve("placeholder.png");
        }
        ex.sendFile(file.getFileName().toString().endsWith(".png") ? "image/png" : "image/jpeg", file);
    }

    private void pdf(Exchange ex) throws Exception {
        Path docs = images.resolveSibling("docs");
        Path file = docs.resolve(ex.path().substring(ex.path().lastIndexOf('/') + 1)).normalize();
        if (!file.startsWith(docs) || !Files.isRegularFile(file)) {
            ex.sendJson(404, Router.messages("No such file: " + ex.path()));
            return;
        }
        ex.sendFile("application/pdf", file);
    }

    private static boolean isGet(Exchange ex) {
        return "GET".equals(ex.method()) || "HEAD".equals(ex.method());
    }

    private static boolean isImage(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".webp");
    }
}
