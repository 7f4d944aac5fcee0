package com.cymezo.core.idoctus.model.db.versionado;

import android.content.Context;
import android.os.Environment;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.VersionManager;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the incremental SQL updates of the main database. The statements come one per line in a
 * text file that the caller has just downloaded under the fixed name {@link #SQL_FILE_NAME}.
 */
public class DataSourceDefault extends IdoctusDataSource {

    private static final String TAG = "DataSourceDefault";
    public static final String SQL_FILE_NAME = "sqlsentences";

    public DataSourceDefault(Context context) {
        super(context);
    }

    /**
     * Runs the SQL file downloaded for the given update. The argument is the update's URL (or a
     * path): callers download its text first, ExecuteSQLsentencesTask into
     * {@code <externalFilesDir>/hotfixes}, ExecuteSQLsentencesService into the external Downloads
     * folder, always as "sqlsentences". An existing path is used as it is.
     *
     * @return true when every statement ran in one committed transaction
     */
    public boolean executeQueriesFromFile(String urlOrPath) {
        File file = findSqlFile(urlOrPath);
        if (file == null) {
            LogIdoctus.w(TAG, "No SQL file for " + urlOrPath);
            return false;
        }
        try {
            DBUtils.executeQueriesFromFile(file.getAbsolutePath(), database);
            return true;
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error running SQL updates: " + e);
            return false;
        }
    }

    /** Same as {@link #executeQueriesFromFile(String)}, for statements read from a stream. */
    public boolean executeQueriesFromFile(InputStream inputStream) {
        try {
            File tmp = File.createTempFile(SQL_FILE_NAME, ".sql", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return executeQueriesFromFile(tmp.getAbsolutePath());
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error reading SQL updates: " + e);
            return false;
        }
    }

    private File findSqlFile(String urlOrPath) {
        if (urlOrPath != null) {
            File direct = new File(urlOrPath);
            if (direct.isFile()) {
                return direct;
            }
        }
        File newest = null;
        for (File candidate : new File[]{
                new File(context.getExternalFilesDir(null) + "/hotfixes", SQL_FILE_NAME),
                new File(Environment.getExternalStorageDirectory()
                        + VersionManager.getInstallationDirectory(context), SQL_FILE_NAME)}) {
            if (candidate.isFile() && (newest == null || candidate.lastModified() > newest.lastModified())) {
                newest = candidate;
            }
        }
        return newest;
    }
}
