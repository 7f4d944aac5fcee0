package com.cymezo.core.idoctus.model.db.versionado;

import android.content.Context;

import com.cymezo.core.idoctus.common.LogIdoctus;
import com.cymezo.core.idoctus.common.utils.DBUtils;
import com.cymezo.core.idoctus.model.db.IdoctusDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the incremental SQL updates of the main database. The statements come one per line in a
 * text file that the caller has just downloaded.
 */
public class DataSourceDefault extends IdoctusDataSource {

    private static final String TAG = "DataSourceDefault";
    public static final String SQL_FILE_NAME = "sqlsentences";

    public DataSourceDefault(Context context) {
        super(context);
    }

    /**
     * Runs the statements of a downloaded SQL file, one per line, in one transaction.
     *
     * @return true when every statement ran in one committed transaction
     */
    public boolean executeQueriesFromFile(String path) {
        try {
            DBUtils.executeQueriesFromFile(path, database);
            return true;
        } catch (Exception e) {
            LogIdoctus.w(TAG, "Error running SQL updates: " + e);
            return false;
        }
    }

    /** Same as {@link #executeQueriesFromFile(String)}, for statements read from a stream. */
    public boolean executeQueriesFromFile(InputStream inputStream) {
        File tmp = null;
        try {
            tmp = File.createTempFile(SQL_FILE_NAME, ".sql", context.getCacheDir());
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
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }
}
