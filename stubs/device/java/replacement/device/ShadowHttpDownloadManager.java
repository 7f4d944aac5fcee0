// Stand-in for the phone's download service: a Robolectric shadow of android.app.DownloadManager that really downloads.
package replacement.device;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadow of DownloadManager only records requests. This one fetches each
 * enqueued request's URI with a plain URLConnection on a background thread (the app's host names
 * resolve to the replacement server through the hosts file), writes it to the request's
 * destination, and then, as the system does, broadcasts ACTION_DOWNLOAD_COMPLETE with
 * EXTRA_DOWNLOAD_ID to the app, on the main looper. {@link #query} reports each download's
 * status (pending, running, successful or failed), its byte counts, reason and local URI.
 *
 * <p>Registered for every test by the {@code shadows=} line of robolectric.properties. Its
 * downloads are shared by all DownloadManager instances (an activity's and a service's, like the
 * system's one list) and are forgotten when a new test's application starts.
 */
@Implements(DownloadManager.class)
public class ShadowHttpDownloadManager {

    /** The columns the app reads, plus the id and the remote URI. */
    private static final String[] COLUMNS = {
        DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI,
        DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_REASON,
        DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
    };

    private static final Object LOCK = new Object();
    private static final Map<Long, Download> downloads = new LinkedHashMap<>();
    private static long lastId;
    /** The application the current downloads belong to; a new one means a new test. */
    private static Application owner;

    /** One download: where from, where to, and how far it has got. */
    private static final class Download {
        final long id;
        final Uri uri;
        final File file;
        volatile int status = DownloadManager.STATUS_PENDING;
        volatile int reason;
        volatile long total = -1;
        volatile long soFar;
        volatile boolean removed;

        Download(long id, Uri uri, File file) {
            this.id = id;
            this.uri = uri;
            this.file = file;
        }
    }

    /** Forgets every download (Phone.setUp calls it; a new test's application does too). */
    public static void forgetAll() {
        synchronized (LOCK) {
            for (Download d : downloads.values()) {
                d.removed = true;
            }
            downloads.clear();
            lastId = 0;
            owner = RuntimeEnvironment.getApplication();
        }
    }

    /** Called with LOCK held: drops the downloads of an earlier test. */
    private static void forgetIfNewTest() {
        if (owner != RuntimeEnvironment.getApplication()) {
            forgetAll();
        }
    }

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = ReflectionHelpers.getField(request, "mUri");
        Uri destination = ReflectionHelpers.getField(request, "mDestinationUri");
        File file = destination != null
                ? new File(destination.getPath())
                // No destination: the system keeps it in its own cache; the app's will do here.
                : new File(new File(app.getCacheDir(), Environment.DIRECTORY_DOWNLOADS),
                        String.valueOf(uri.getLastPathSegment()));
        Download download;
        synchronized (LOCK) {
            forgetIfNewTest();
            download = new Download(++lastId, uri, file);
            downloads.put(download.id, download);
        }
        Thread thread = new Thread(() -> fetch(app, download), "download-" + download.id);
        thread.setDaemon(true);
        thread.start();
        return download.id;
    }

    @Implementation
    protected int remove(long... ids) {
        int count = 0;
        synchronized (LOCK) {
            forgetIfNewTest();
            for (long id : ids) {
                Download d = downloads.remove(id);
                if (d != null) {
                    d.removed = true;
                    d.file.delete();
                    count++;
                }
            }
        }
        return count;
    }

    @Implementation
    protected Cursor query(DownloadManager.Query query) {
        long[] ids = ReflectionHelpers.getField(query, "mIds");
        Integer statusFlags = ReflectionHelpers.getField(query, "mStatusFlags");
        List<Download> found = new ArrayList<>();
        synchronized (LOCK) {
            forgetIfNewTest();
            if (ids == null) {
                found.addAll(downloads.values());
            } else {
                for (long id : ids) {
                    Download d = downloads.get(id);
                    if (d != null) {
                        found.add(d);
                    }
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Download d : found) {
            int status = d.status;
            if (statusFlags != null && (statusFlags & status) == 0) {
                continue;
            }
            cursor.addRow(new Object[] {
                d.id, d.uri.toString(), Uri.fromFile(d.file).toString(), status, d.reason, d.total,
                d.soFar,
            });
        }
        return cursor;
    }

    /** Runs on the download's own thread: fetches the URI into the file, then broadcasts. */
    private static void fetch(Application app, Download d) {
        try {
            File dir = d.file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            URLConnection connection = new URL(d.uri.toString()).openConnection();
            connection.setConnectTimeout(20_000);
            connection.setReadTimeout(60_000);
            int code = connection instanceof HttpURLConnection
                    ? ((HttpURLConnection) connection).getResponseCode() : 200;
            if (code >= 400) {
                // As the system does, the reason of an HTTP failure is its status code.
                finish(app, d, DownloadManager.STATUS_FAILED, code);
                return;
            }
            d.total = connection.getContentLengthLong();
            d.status = DownloadManager.STATUS_RUNNING;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(d.file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (d.removed) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    d.soFar += n;
                }
            }
            if (d.total < 0) {
                d.total = d.soFar;
            }
            finish(app, d, DownloadManager.STATUS_SUCCESSFUL, 0);
        } catch (IOException e) {
            finish(app, d, DownloadManager.STATUS_FAILED, DownloadManager.ERROR_HTTP_DATA_ERROR);
        }
    }

    private static void finish(Application app, Download d, int status, int reason) {
        if (d.removed) {
            return;
        }
        d.reason = reason;
        d.status = status;
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, d.id);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!d.removed && app == RuntimeEnvironment.getApplication()) {
                app.sendBroadcast(done);
            }
        });
    }
}
