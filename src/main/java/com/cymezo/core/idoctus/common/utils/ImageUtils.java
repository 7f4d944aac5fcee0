/*
 * Downloads a resource over HTTP into memory and returns it Base64-encoded; it also decodes Base64
 * text back into a Bitmap.
 */
package com.cymezo.core.idoctus.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.cymezo.core.idoctus.common.LogIdoctus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Any response body is encoded as it arrives. A malformed URL or an I/O error is logged and
     * yields null. In every case the connection is disconnected and the stream closed.
     */
    public static String getBase64FromGIF(String url){

        HttpURLConnection connection = null;
        InputStream input = null;
        URL host;
        String base64String;
        try {
            host = new URL(url);
            connection = (HttpURLConnection) host.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.connect();
            input = connection.getInputStream();
            // Load and return a gif from the server as base64
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads 16384-byte chunks until read returns -1, so the whole body is held in memory
            // before encoding.
            byte[] buffer = new byte[16384];
            for (int bytesRead; (bytesRead = input.read(buffer, 0, buffer.length)) != -1;) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            // DEFAULT wraps lines at 76 characters, and decodeBase64 uses the same flag, so it
            // reads this output back.
            base64String = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

            return  base64String;
        } catch (MalformedURLException e) {
            LogIdoctus.e(TAG, "MalformedURLException");
            return null;
        } catch (IOException e) {
            LogIdoctus.e(TAG, "io exception");
            return null;
        } finally {
            // Disconnect and close run in finally, so the success return and both null returns
            // release the connection.
            if (connection != null)
                connection.disconnect();
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                LogIdoctus.e(TAG, "io exception");
            }
        }
    }

    /**
     * Returns null when the bytes are not a decodable image, and throws on invalid Base64.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
