/*
 * Static helpers for the HTTP clients and for network checks. readStream decodes a success body,
 * readErrorBody drains the error body of a non-200 reply, and the two Context methods ask
 * ConnectivityManager whether any network, or Wi-Fi in particular, is usable.
 */
package app.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class NetUtils {

    /**
     * Joins the error body lines with no separators, so line breaks are lost. A null connection
     * gives an empty string.
     */
    public static String readErrorBody(HttpURLConnection connection) throws Exception {
        String errorString = "";
        if(connection == null)
            return "";

        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "utf-8"));
        String line;
        while ((line = br.readLine()) != null)
        {
            errorString = errorString + line;
        }

        return errorString;
    }

    /**
     * 判断是否网络可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // A missing ConnectivityManager is treated as no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isAvailable()) {
            return true;
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Uses the type-based lookup, so only the Wi-Fi network's own connected state counts.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null) {
            return false;
        }
        return wifi.isConnected();
    }

    /**
     * Reads 1024-byte chunks to end of stream and decodes the whole buffer once. A multi-byte
     * UTF-8 character split across two chunks therefore still decodes correctly. The caller closes
     * the input stream.
     */
    public static String readStream(InputStream in) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        while ((len = in.read(data)) != -1) {
            outStream.write(data, 0, len);
        }
        String result = new String(outStream.toByteArray(), "UTF-8");
        outStream.close();
        return result;
    }

}
