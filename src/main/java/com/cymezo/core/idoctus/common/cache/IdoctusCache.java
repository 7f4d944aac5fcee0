/*
 * Background task that returns a bitmap for a file name. It first tries the copy in app-private
 * internal storage. If there is no readable copy, it downloads the image from a URL and saves it
 * as PNG under the same name, so the next run for that name is served from disk. It is executed
 * with two String parameters: the file name, then the URL. The static saveFile and loadBitmap can
 * also be called directly without running the task.
 */
package com.cymezo.core.idoctus.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class IdoctusCache extends AsyncTask<Object, Void, Bitmap> {

	protected static final String TAG = "IdoctusCache";
	private Context mcontext;

	public IdoctusCache(Context context) {
		mcontext = context;
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bitmap = null;
		// Fewer than two parameters throw ArrayIndexOutOfBoundsException; a non-String parameter
		// throws ClassCastException.
		String fileName =(String) params[0];
		String URL = (String) params[1];
		bitmap = loadBitmap(mcontext, fileName);
		
		// A null result covers a missing file, a read error and undecodable content alike, and
		// each of these falls through to a fresh download.
		if (bitmap == null) {
			bitmap = DownloadImageBitmap(URL);
			// Only a successfully decoded download is written, so a failed fetch leaves no cache
			// file and the next run tries the network again.
			if (bitmap != null) {
				saveFile(mcontext, bitmap, fileName);
			}
		}
		return bitmap;
	}

	/**
	 * Returns null on a malformed URL, on an I/O failure, or when decodeStream cannot decode the
	 * response body. The finally block disconnects and closes the stream on every path.
	 */
	private Bitmap DownloadImageBitmap(String imageUrl) {
		Bitmap bm = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.connect();
            is = new BufferedInputStream(conn.getInputStream());
			bm = BitmapFactory.decodeStream(is);

		} catch (MalformedURLException mue) {
			LogIdoctus.e(TAG, "MalformedURLException");
		} catch (IOException ioe) {
			LogIdoctus.e(TAG, "io exception");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					LogIdoctus.e(TAG, "io exception");
				}
			}
		}
		return bm;
	}

	/**
	 * MODE_PRIVATE replaces any existing file of that name. PNG is lossless, so the quality value
	 * 100 has no effect on the output.
	 */
	public static void saveFile(Context context, Bitmap bitmap, String filename) {
		FileOutputStream out = null;

		try {
			out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			LogIdoctus.e(TAG, "file not found");
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogIdoctus.e(TAG, "io exception");
				}
			}
		}

	}

	/**
	 * A missing cache file is an expected case and is logged at debug level only; the method then
	 * returns null.
	 */
	public static Bitmap loadBitmap(Context context, String filename) {
		Bitmap bitmap = null;
		FileInputStream in;
		try {
			in = context.openFileInput(filename);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "file not found");
		} catch (IOException e) {
			Log.d(TAG, "io exception");
		}
		return bitmap;
	}
}
