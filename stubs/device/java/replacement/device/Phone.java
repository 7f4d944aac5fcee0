// Stand-in for a phone's state under Robolectric: Wi-Fi up, storage mounted and free, permissions granted.
package replacement.device;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The state of the phone the app's jobs expect, set in one place for the tests and the start
 * command. Call {@link #setUp()} (or {@link #setUp(Application)}) before launching an activity:
 * <ul>
 * <li>network: Wi-Fi connected and the active network
 *     ({@code getNetworkInfo(TYPE_WIFI).isConnected()}, {@code getActiveNetworkInfo()});</li>
 * <li>storage: external storage mounted; {@link #FREE_BYTES} free at the external storage
 *     directory, the app's external files directory and its internal data (StatFs), well above
 *     the 350 MB the database download checks;</li>
 * <li>permissions: WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE and CAMERA granted;</li>
 * <li>an ANDROID_ID, as every phone has;</li>
 * <li>no downloads in the download manager ({@link ShadowHttpDownloadManager}).</li>
 * </ul>
 * Robolectric resets all of these between tests, so each test calls it again.
 */
public final class Phone {

    /** Free space reported on every volume: 4 GiB. */
    public static final long FREE_BYTES = 4L << 30;
    /** Size of every volume: 16 GiB. */
    public static final long TOTAL_BYTES = 16L << 30;
    /** The device's Settings.Secure.ANDROID_ID. */
    public static final String ANDROID_ID = "5e7c1d2a9b3f4a60";

    private Phone() {
    }

    /** Sets the phone's state for the test's application. */
    public static void setUp() {
        setUp(RuntimeEnvironment.getApplication());
    }

    /** Sets the phone's state for the given application. */
    public static void setUp(Application app) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a phone the public folders (Download, Pictures...) lie inside the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager connectivity =
                Shadows.shadowOf(app.getSystemService(ConnectivityManager.class));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setActiveNetworkInfo(wifi);
        connectivity.setDefaultNetworkActive(true);

        freeSpaceAt(Environment.getExternalStorageDirectory());
        freeSpaceAt(app.getExternalFilesDir(null));
        freeSpaceAt(Environment.getDataDirectory());
        freeSpaceAt(app.getFilesDir());

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);

        ShadowHttpDownloadManager.forgetAll();
    }

    private static void freeSpaceAt(File path) {
        if (path != null) {
            int blocks = (int) (TOTAL_BYTES / ShadowStatFs.BLOCK_SIZE);
            int free = (int) (FREE_BYTES / ShadowStatFs.BLOCK_SIZE);
            ShadowStatFs.registerStats(path, blocks, free, free);
        }
    }
}
